/*
 * Progress dialog that mirrors show, dismiss, title and cancelable calls onto a second AlertDialog
 * that init builds from layout_progress_dialog, which carries the progress text. init must run
 * before these calls for the inner dialog to receive them; earlier calls reach only the outer
 * dialog and are not replayed.
 */
package com.braravia.ab.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.braravia.obsidian4K.R;

public class CustomProgressDialog extends AlertDialog {

    public FragmentActivity context;
    private AlertDialog alertDialog;
    private AppCompatTextView textView;

    public CustomProgressDialog(FragmentActivity context) {
        super(context);
        this.context = context;
    }

    public void init() {
        alertDialog = new Builder(context, R.style.AppCompatAlertDialogStyle).create();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // Inflated with no parent, so the layout's root parameters are not applied; the view
            // is handed to the inner dialog through setView.
            View view = layoutInflater.inflate(R.layout.layout_progress_dialog, null);
            textView = view.findViewById(R.id.progress_text);
            alertDialog.setView(view);
        }
    }

    @Override
    public void show() {
        super.show();
        if (alertDialog != null) alertDialog.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (alertDialog != null) alertDialog.dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (alertDialog != null) alertDialog.setTitle(title);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        if (alertDialog != null) alertDialog.setCancelable(cancelable);
    }

    /**
     * Does nothing until init has inflated the layout and found the progress text view.
     */
    public void setTextDialog(String text) {
        if (textView != null) textView.setText(text);
    }

    public void setTextDialog(StringBuilder text) {
        if (textView != null) textView.setText(text);
    }
}
