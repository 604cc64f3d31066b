/*
 * Stand-in for the Drift SDK's conversation list screen (see drift.Drift): a plain activity that
 * shows the registered user; no conversations are loaded.
 */
package drift.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import drift.Drift;

public class ConversationListActivity extends Activity {

    public static void showFromContext(Context context) {
        context.startActivity(new Intent(context, ConversationListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Drift: " + Drift.getUserId());
        setContentView(text);
    }
}
