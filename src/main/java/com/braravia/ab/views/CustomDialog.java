/*
 * Builds confirmation and banner dialogs from layout resources and exposes show, dismiss and text
 * setters over the one Dialog an instance holds. The constructors that take an activity fill the
 * custom_dialog layout with a message and button labels, make it non-cancelable, wire cancel to
 * dismiss and leave the confirm button only logging, so callers attach their own action through
 * getOkButton. The no-argument constructor leaves every field null; initBannerDialog(activity) and
 * initRadarDialog then build full-screen, cancelable dialogs into the same field. Instance methods
 * need one of these paths to have run with a non-null activity first.
 */
package com.braravia.ab.views;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.braravia.obsidian4K.R;

public class CustomDialog {

    private ImageView dialogOkButton;
    private ImageView dialogCancelButton;
    private TextView dialogText;
    /**
     * The dialog the instance methods act on; null when the activity passed in was null or only
     * the no-argument constructor ran, and show, dismiss and isShowing use it without a check, as
     * setText uses dialogText.
     */
    private Dialog customDialog;
    private static final String TAG = ".CustomDialog";

    /**
     * Takes the OK and Cancel labels from string resources; with a null activity nothing is built
     * and the fields stay null.
     */
    public CustomDialog(FragmentActivity activity, String text) {
        if (activity != null) {
            customDialog = new Dialog(activity);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.custom_dialog);
            // Back presses and outside taps cannot close it, so the cancel button, or whatever the
            // caller wires, is the only way to close it.
            customDialog.setCancelable(false);

            dialogOkButton = customDialog.findViewById(R.id.dialogConfirmButton);
            dialogCancelButton = customDialog.findViewById(R.id.dialogCancelButton);
            TextView okButtonText = customDialog.findViewById(R.id.dialogYesButtonText);
            TextView cancelButtonText = customDialog.findViewById(R.id.dialogCancelButtonText);
            dialogText = customDialog.findViewById(R.id.dialogText);

            okButtonText.setText(activity.getResources().getString(R.string.custom_dialog_ok_button_text));
            cancelButtonText.setText(activity.getResources().getString(R.string.custom_dialog_cancel_button_text));
            dialogText.setText(text);

            dialogCancelButton.setOnClickListener(view -> {
                Log.w(TAG, "close dialog..");
                customDialog.dismiss();
            });

            // This listener only logs and leaves the dialog open; getOkButton lets the caller
            // replace it, since setOnClickListener keeps only the last listener.
            dialogOkButton.setOnClickListener(view -> {
                Log.w(TAG, "confrim buttons clicked..");
            });
        }
    }

    /**
     * Same layout and wiring as the String constructor, with the message taken from a
     * StringBuilder.
     */
    public CustomDialog(FragmentActivity activity, StringBuilder stringBuilder) {
        if (activity != null) {
            customDialog = new Dialog(activity);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.custom_dialog);
            customDialog.setCancelable(false);

            dialogOkButton = customDialog.findViewById(R.id.dialogConfirmButton);
            dialogCancelButton = customDialog.findViewById(R.id.dialogCancelButton);
            TextView okButtonText = customDialog.findViewById(R.id.dialogYesButtonText);
            TextView cancelButtonText = customDialog.findViewById(R.id.dialogCancelButtonText);
            dialogText = customDialog.findViewById(R.id.dialogText);

            okButtonText.setText(activity.getResources().getString(R.string.custom_dialog_ok_button_text));
            cancelButtonText.setText(activity.getResources().getString(R.string.custom_dialog_cancel_button_text));
            dialogText.setText(stringBuilder);

            dialogCancelButton.setOnClickListener(view -> {
                Log.w(TAG, "close dialog..");
                customDialog.dismiss();
            });

            dialogOkButton.setOnClickListener(view -> {
                Log.w(TAG, "confrim buttons clicked..");
            });
        }
    }

    /**
     * Takes both button labels from the caller instead of string resources; here the cancel button
     * dismisses without logging.
     */
    public CustomDialog(FragmentActivity activity, String okButtonTextDialog, String cancelButtonTextDialog, String msg) {
        if (activity != null) {
            customDialog = new Dialog(activity);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.custom_dialog);
            customDialog.setCancelable(false);

            dialogOkButton = customDialog.findViewById(R.id.dialogConfirmButton);
            dialogCancelButton = customDialog.findViewById(R.id.dialogCancelButton);
            TextView okButtonText = customDialog.findViewById(R.id.dialogYesButtonText);
            TextView cancelButtonText = customDialog.findViewById(R.id.dialogCancelButtonText);
            dialogText = customDialog.findViewById(R.id.dialogText);

            okButtonText.setText(okButtonTextDialog);
            cancelButtonText.setText(cancelButtonTextDialog);
            dialogText.setText(msg);

            dialogCancelButton.setOnClickListener(view -> customDialog.dismiss());

            dialogOkButton.setOnClickListener(view -> {
                Log.w(TAG, "confrim buttons clicked..");
            });
        }
    }


    /**
     * Leaves all fields null; call initBannerDialog(activity) or initRadarDialog before show,
     * dismiss or isShowing.
     */
    public CustomDialog() {

    }

    /**
     * Only works after a constructor that inflated custom_dialog; the banner and radar setups
     * never assign dialogText.
     */
    public void setText(String text) {
        dialogText.setText(text);
    }

    public void setText(StringBuilder text) {
        dialogText.setText(text);
    }

    public void show() {
        customDialog.show();
    }

    public void dismiss() {
        customDialog.dismiss();
    }

    /**
     * Returns the confirm button so the caller can set the action that the constructors leave as a
     * log line; null if nothing was built.
     */
    public ImageView getOkButton() {
        return dialogOkButton;
    }

    public boolean isShowing() {
        return customDialog.isShowing();
    }

    /**
     * Builds and shows a separate confirmation dialog at once, passing the OK and Cancel labels
     * from string resources; it does not touch any instance.
     */
    public static void initBannerDialog(FragmentActivity activity, String q3Title) {
        if (activity != null) {
            initBannerDialog(activity, activity.getResources().getString(R.string.custom_dialog_ok_button_text), activity.getResources().getString(R.string.custom_dialog_cancel_button_text), q3Title);
        }
    }

    private static void initBannerDialog(FragmentActivity activity, String okButtonTextDialog, String btnText, String q3Title) {
        if (activity != null) {
            Dialog dialogAux = new Dialog(activity);
            dialogAux.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogAux.setContentView(R.layout.custom_dialog);
            dialogAux.setCancelable(false);

            ImageView okButtonDialogAux = dialogAux.findViewById(R.id.dialogConfirmButton);
            ImageView dialogCancelButtonAux = dialogAux.findViewById(R.id.dialogCancelButton);
            TextView dialogTextAux = dialogAux.findViewById(R.id.dialogText);

            // The message always comes from the custom_dialog_question3 string resource.
            dialogTextAux.setText(activity.getResources().getString(R.string.custom_dialog_question3));

            dialogCancelButtonAux.setOnClickListener(view -> dialogAux.dismiss());

            // Confirm logs and closes; the dialog is referenced only by these listeners, so
            // nothing outside can dismiss it.
            okButtonDialogAux.setOnClickListener(view -> {
                Log.w(TAG, "send format command");
                dialogAux.dismiss();
            });
            dialogAux.show();
        }
    }

    /**
     * Rebuilds the instance dialog as a full-screen time_banner with the
     * request_frame_background_black colour as the window background, without showing it; call
     * show afterwards. Calling it again replaces the held dialog.
     */
    public void initBannerDialog(FragmentActivity activity) {
        if (activity != null) {
            customDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(activity, R.color.request_frame_background_black));
            customDialog.getWindow().setBackgroundDrawable(colorDrawable);
            customDialog.setContentView(R.layout.time_banner);

            final String bannerUrl = activity.getResources().getString(R.string.banner_url);
            final FrameLayout container = customDialog.findViewById(R.id.container);
            final AppCompatImageView closeImageView = customDialog.findViewById(R.id.cancel);
            final AppCompatTextView shopTextView = customDialog.findViewById(R.id.button_shop);
            final AppCompatTextView promoCode = customDialog.findViewById(R.id.button_promo);

            closeImageView.setOnClickListener(v -> customDialog.dismiss());

            // Opens the banner_url string in whatever app handles ACTION_VIEW for it.
            shopTextView.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl));
                activity.startActivity(intent);
            });

            // Copies the promo button's own label to the clipboard and confirms with a short
            // toast.
            promoCode.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(promoCode.getText());

                Toast.makeText(activity, activity.getResources().getString(R.string.banner_promo_code_toast), Toast.LENGTH_SHORT).show();
            });

            // A tap on the outer container closes the banner, as do the close icon and, because
            // the dialog is cancelable, the back button.
            container.setOnClickListener(v -> customDialog.dismiss());

            customDialog.setCancelable(true);

        }
    }

    /**
     * Same full-screen setup as initBannerDialog(activity) with the radar_banner layout; its only
     * action opens radar_banner_url.
     */
    public void initRadarDialog(FragmentActivity activity) {
        if (activity != null) {
            customDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(activity, R.color.request_frame_background_black));
            customDialog.getWindow().setBackgroundDrawable(colorDrawable);
            customDialog.setContentView(R.layout.radar_banner);

            final String bannerUrl = activity.getResources().getString(R.string.radar_banner_url);
            final FrameLayout container = customDialog.findViewById(R.id.container);
            final AppCompatImageView closeImageView = customDialog.findViewById(R.id.cancel);
            final AppCompatImageView radarLink = customDialog.findViewById(R.id.radar_link);

            closeImageView.setOnClickListener(v -> customDialog.dismiss());

            radarLink.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl));
                activity.startActivity(intent);
            });

            container.setOnClickListener(v -> customDialog.dismiss());

            customDialog.setCancelable(true);

        }
    }

}
