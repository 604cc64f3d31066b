/*
 * Walks the right drawer's items in turn on one launched app and checks each item's effect. These
 * are a confirmed turn-off request, the About text, the support link, the rating flow for a high
 * and a low score, the plain email and the chat screen. tapDrawerItem opens and closes the drawer
 * by stepping its slide, and started drains the queue of started activities so each check sees
 * only the newest.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.braravia.obsidian4K.R;
import com.braravia.supportchat.ChatSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import drift.Drift;
import drift.activities.ConversationListActivity;

public class DrawerTest extends DeviceRun {

    @Test
    public void drawerItemsTurnOffShowAboutOpenSupportRateMailAndChat() throws Exception {
        launch();

        tapDrawerItem(0);
        // Item 0 opens a confirm dialog; only after the confirm does the device get message id
        // 2301.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmButton).performClick();
        await(() -> sent(2301, ""));

        tapDrawerItem(1);
        String about = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxText)).getText().toString();
        // (?s) lets .* cross the newlines, so the About text must open with the app name and end
        // with the firmware line and a final newline, with version and model in between.
        assertTrue(about, about.matches("(?s)Obsidian 4K\n.*1\\.49\\.57.*THOR4.*001\\.002\\.8\\.450\n"));

        tapDrawerItem(2);
        assertEquals(activity.getString(R.string.support_url), started().getDataString());

        tapDrawerItem(4);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(5);
        // Draining the looper lets the rating listener react before the positive button is
        // pressed.
        await(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
        assertEquals(activity.getString(R.string.address_send_feedback), started().getDataString());

        tapDrawerItem(4);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(2);
        await(() -> true);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) form.findViewById(R.id.spinnerFeedback)).setSelection(1);
        ((EditText) form.findViewById(R.id.alert_edit_text)).setText("the reticle flickers");
        // The spinner and text changes are let settle before the form is sent.
        await(() -> true);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
        Intent feedback = started();
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        // The address comes from the email_address resource as a one-element array.
        assertArrayEquals(new String[]{activity.getString(R.string.email_address)}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject joins the rating title, ", v." and the app version 1.49.57.
        assertEquals(activity.getString(R.string.alert_dialog_send_email_rate_app) + ", v.1.49.57", feedback.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        String problem = activity.getResources().getStringArray(R.array.feedbackFromProblem)[1];
        String text = feedback.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The body must hold the model, the problem at spinner position 1 and the typed text as
        // its last line.
        assertTrue(text, text.matches("(?s).*THOR4.*" + problem + ".*the reticle flickers\n"));

        tapDrawerItem(5);
        Intent email = started();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // Item 5 sends a plain email whose subject uses the general email title with the same
        // version suffix.
        assertEquals(activity.getString(R.string.alert_dialog_send_email) + ", v.1.49.57", email.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());

        // The chat item is tapped only once ChatSupport reports ready, so the conversation screen
        // can open.
        await(() -> ChatSupport.INSTANCE.getState().getValue().getReady());
        tapDrawerItem(6);
        assertEquals(ConversationListActivity.class.getName(), started().getComponent().getClassName());
        // The chat user id must equal the phone's ANDROID_ID.
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), Drift.getUserId());
    }

    /** Opens the right drawer with the action bar button and taps the item at position. */
    private void tapDrawerItem(int position) throws Exception {
        DrawerLayout drawerLayout = activity.findViewById(R.id.workflow_drawer_layout);
        ListView drawer = activity.findViewById(R.id.workflow_right_drawer);
        // The action bar button is clicked through the shadow's menu item, which is how the drawer
        // is opened.
        shadowOf(activity).clickMenuItem(R.id.action_bar_button);
        await(() -> slide(drawerLayout) && drawerLayout.isDrawerOpen(drawer));
        // The row view comes from the adapter for that position, so the click works whether or not
        // the row is laid out.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // The test also waits for the drawer to close, so the next tap starts from a closed
        // drawer.
        await(() -> slide(drawerLayout) && !drawerLayout.isDrawerOpen(drawer));
    }

    /** Runs the drawer's slide as the frames drawn in the next 100 ms would. */
    private static boolean slide(DrawerLayout drawerLayout) {
        // slide always returns true. Each call advances the looper 100 ms and lets computeScroll
        // move the drawer, so await keeps calling it until the open or closed state holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drawerLayout.computeScroll();
        return true;
    }

    /** The last activity the app started. */
    private Intent started() {
        Intent last = null;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // keeps the newest; the result is null if nothing was started.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            last = next;
        }
        return last;
    }
}
