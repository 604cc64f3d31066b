/*
 * Builds a plain-text ACTION_SEND intent for one recipient with a copy to a second address, then
 * starts it. send() first points the intent at a matching mail app through checkGmail, then adds
 * the subject and a body of blocks separated by dashed lines: phone info, device info from
 * ObsidianModel when toWiFiConnected() is true, and the user's feedback. All inputs are fixed at
 * construction; problem and text may be null.
 */
package com.braravia.ab.rateapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.EditText;

import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.BuildConfig;
import com.braravia.obsidian4K.R;

import java.util.List;

public class SendEmail {

  private final Context context;
  private final String textType;
  private final String email;
  private final String secondEmail;
  private final StringBuilder subject;
  private final EditText text;
  private final String problem;

  private Intent sendFeedback;


  SendEmail(Context context, String textType, String email, String secondEmail,
            StringBuilder subject, String problem, EditText text) {
    this.context = context;
    this.textType = textType;
    this.email = email;
    this.secondEmail = secondEmail;
    this.subject = subject;
    this.problem = problem;
    this.text = text;
  }

  /**
   * send - build the feedback email and open the mail app
   */
  public void send() {

    // A NullPointerException while the extras are built is only printed; the intent is still
    // started with whatever extras were set before it.
    try {
      sendFeedback = new Intent(Intent.ACTION_SEND);
      sendFeedback.setType(textType);

      // Must run after setType and before startActivity, because the activity query uses this
      // intent's action and type.
      checkGmail(context);

      sendFeedback.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
      sendFeedback.putExtra(Intent.EXTRA_CC, new String[]{secondEmail});
      sendFeedback.putExtra(Intent.EXTRA_SUBJECT, (CharSequence) subject);

      if (!ObsidianModel.getInstance().toWiFiConnected()) {

        // Without a device connection the body is: a dashed line, the phone block, a dashed line,
        // then the feedback.
        sendFeedback.putExtra(Intent.EXTRA_TEXT, (CharSequence) new StringBuilder()
            .append("----------------------------------------")
            .append(getMobileDeviceInfo()).append("\n")
            .append("----------------------------------------").append("\n")
            .append(getFeedback())
            .append("\n"));
      } else {

        sendFeedback.putExtra(Intent.EXTRA_TEXT, (CharSequence) new StringBuilder()
            .append("----------------------------------------")
            .append(getMobileDeviceInfo()).append("\n")
            .append("----------------------------------------").append("\n")
            .append(getATNDeviceInfo()).append("\n")
            .append("----------------------------------------").append("\n")
            .append(getFeedback())
            .append("\n"));
      }

    } catch (NullPointerException n) {
      n.printStackTrace();
    }

    try {
      // If no app handles the intent, the exception is printed and nothing opens; callers are not
      // told.
      context.startActivity(sendFeedback);
    } catch (ActivityNotFoundException activityNotFoundException) {
      activityNotFoundException.printStackTrace();
    }
  }

  /**
   * method to get mobile device info for email
   */
  private StringBuilder getMobileDeviceInfo() {
    // Starts with a newline because the dashed line before it has none; the block lists brand and
    // model, SDK_INT, and the app version name.
    return new StringBuilder()
        .append("\n").append(context.getResources().getString(R.string.aboutDialogPhoneModelTitle)).append(" ").append(Build.BRAND).append(" ").append(Build.MODEL).append("\n")
        .append(context.getResources().getString(R.string.aboutDialogAndroidTitle)).append(" ").append(Build.VERSION.SDK_INT).append("\n")
        .append(context.getResources().getString(R.string.aboutDialogAppVerTitle)).append(" ").append(BuildConfig.VERSION_NAME);
  }

  /**
   * method to get ATN device info for email
   */
  private StringBuilder getATNDeviceInfo() {
    return new StringBuilder()
        .append(context.getResources().getString(R.string.aboutDialogAtnModelTitle)).append(" ").append(ObsidianModel.getInstance().getModel()).append("\n")
        .append(context.getResources().getString(R.string.aboutDialogAtnFWTitle)).append(" ").append(ObsidianModel.getInstance().getVersion());
  }


  /**
   * method to get FeedBack for mail
   */
  private StringBuilder getFeedback() {

    String messageText = "";

    if (text != null) {
      messageText = text.getText().toString();
    }

    // The feedback block appears only when a problem was chosen, so text typed with no problem
    // chosen is dropped. With problem "X" and text "abc", the body gets two labelled lines holding
    // X and abc.
    if (problem != null) {

      return new StringBuilder()
          .append(context.getResources().getString(R.string.alert_dialog_send_email_message_four)).append(" ").append(problem).append("\n")
          .append(context.getResources().getString(R.string.alert_dialog_send_email_message_five)).append(" ").append(messageText);
    }

    return new StringBuilder()
        .append("");
  }

  /**
   * Method to direct the email intent to Gmail when it is installed
   */
  private void checkGmail(Context context) {

    List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sendFeedback, 0);
    ResolveInfo info = null;

    // Every matching activity replaces the last, so when several match, the final one in the list
    // is used.
    for (ResolveInfo resolveInfo : resInfo) {

      // An activity matches when its package name ends in ".gm" or its class name, lowercased,
      // contains "gmail".
      if (resolveInfo.activityInfo.packageName.endsWith(".gm") ||
          resolveInfo.activityInfo.name.toLowerCase().contains("gmail")) {

        info = resolveInfo;
      }
    }

    if (info != null) {

      // Pinning the class opens that activity directly; with no match the intent stays implicit
      // and the system resolves it.
      sendFeedback.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }
  }
}
