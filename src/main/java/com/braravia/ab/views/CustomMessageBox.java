/*
 * Wraps a non-cancelable dialog built from custom_message_box with a message and one OK button
 * that logs and closes it. The two constructors differ only in taking the message as a String or a
 * StringBuilder; with a null activity they build nothing and leave every field null.
 */
package com.braravia.ab.views;

import android.app.Dialog;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braravia.obsidian4K.R;

public class CustomMessageBox {

    private Dialog customBox;
    private ImageView messageOkButton;
    private TextView messageBoxText;
    private static final String TAG = ".CustomMessageBox";

    public CustomMessageBox(FragmentActivity activity, String text) {
        if (activity != null) {
            customBox = new Dialog(activity);
            customBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customBox.setContentView(R.layout.custom_message_box);
            customBox.setCancelable(false);

            messageOkButton = customBox.findViewById(R.id.messageOkButton);
            messageBoxText = customBox.findViewById(R.id.messageBoxText);

            messageBoxText.setText(text);

            messageOkButton.setOnClickListener(view -> {
                Log.w(TAG, "confrim buttons clicked..");
                customBox.dismiss();
            });
        }
    }

    public CustomMessageBox(FragmentActivity activity, StringBuilder stringBuilder) {
        if (activity != null) {
            customBox = new Dialog(activity);
            customBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customBox.setContentView(R.layout.custom_message_box);
            customBox.setCancelable(false);

            messageOkButton = customBox.findViewById(R.id.messageOkButton);
            messageBoxText = customBox.findViewById(R.id.messageBoxText);

            messageBoxText.setText(stringBuilder);

            messageOkButton.setOnClickListener(view -> {
                Log.w(TAG, "confrim buttons clicked..");
                customBox.dismiss();
            });
        }
    }

    /**
     * Exposes the dialog itself so callers can attach their own listeners or options; null when
     * nothing was built.
     */
    public Dialog getDialog() {
        return customBox;
    }

    /**
     * Does nothing when no dialog was built, unlike show and dismiss, which use the dialog without
     * a check.
     */
    public void setText(String text) {
        if (messageBoxText != null) messageBoxText.setText(text);
    }

    public void setText(StringBuilder text) {
        if (messageBoxText != null) messageBoxText.setText(text);
    }


    public void show() {
        customBox.show();
    }

    public void dismiss() {
        customBox.dismiss();
    }

    /**
     * Returns the OK button so a caller can replace its listener; a replacement has to dismiss the
     * box itself, since the dialog is not cancelable.
     */
    public ImageView getOkButton() {
        return messageOkButton;
    }
}
