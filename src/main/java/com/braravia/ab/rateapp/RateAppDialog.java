/*
 * Runs the chain of rating dialogs. showRatingDialog shows a star bar, and the first rating change
 * dismisses it and opens either the store-feedback dialog or the email feedback form. The
 * follow-up buttons write to SettingsStorage: a started store page or a submitted email sets
 * rate-disable, which stops AppRateHelper from counting or prompting, while "later" sets the
 * launch count to 0. The email form keeps the spinner choice in the shared problem field and hands
 * it, with the edit text and a versioned subject, to SendEmail.
 */
package com.braravia.ab.rateapp;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.braravia.ab.banner.storage.SettingsStorage;
import com.braravia.obsidian4K.BuildConfig;
import com.braravia.obsidian4K.R;

public class RateAppDialog extends AlertDialog {

  /**
   * Passed as the root to inflate so each layout is built without a parent; the lint warning for
   * this is suppressed at each call.
   */
  private final ViewGroup nullParent = null;
  private final String BUTTON_SURE;
  private final String BUTTON_LATER;
  private final String BUTTON_SUBMIT;
  private final Context context;
  private final String textType;
  private final String email;
  private final String secondEmail;
  private Uri uri;

  private SendEmail sendEmail;
  /**
   * Stays null until the spinner reports a selection; while null, SendEmail leaves the feedback
   * block of the body empty.
   */
  private String problem;

  /**
   * Button labels and both addresses are read from resources once here and reused by every dialog
   * this instance opens.
   */
  public RateAppDialog(@NonNull Context context) {
    super(context);

    this.context = context;
    BUTTON_SURE = context.getResources().getString(R.string.alert_dialog_button_yes);
    BUTTON_LATER = context.getResources().getString(R.string.alert_dialog_button_later);
    BUTTON_SUBMIT = context.getResources().getString(R.string.alert_dialog_button_submit);
    textType = "text/plain";
    email = context.getResources().getString(R.string.email_address);
    secondEmail = context.getResources().getString(R.string.second_email_address);
  }

  public void showRatingDialog() {
    // The dialogs shown are separate AlertDialog objects built from the context; this instance
    // itself is never shown and only holds the shared strings and fields.
    final AlertDialog primaryDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // With no inflater service nothing is shown at all, while AppRateHelper has already reset the
    // count and time.
    if (inflater != null) {
      @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.alert_rating_layout, nullParent);

      primaryDialog.setView(view);
      final AppCompatTextView alertTitle = view.findViewById(R.id.alert_title);
      alertTitle.setText(context.getString(R.string.alert_dialog_rate_title));

      final AppCompatRatingBar ratingBar = view.findViewById(R.id.ratingBar);

      // Fires on every rating change, but the dialog is dismissed on the first one, so only that
      // rating picks the path: for example 4 goes to the store prompt and 3 goes to the email
      // form.
      ratingBar.setOnRatingBarChangeListener((ratingBarView, rating, fromUser) -> {
        if (ratingBarView.getRating() > 3) {
          primaryDialog.dismiss();
          sendFeedbackDialog();
        } else {
          primaryDialog.dismiss();
          try {
            sendEmailDialog();
          } catch (WindowManager.BadTokenException b) {
            sendEmailDialog();
          }
        }

      });

      // Cancelling here leaves rate-disable unchanged, so the prompt can return after the next run
      // of launches and hours.
      primaryDialog.setCancelable(true);
      primaryDialog.show();
    }
  }

  /**
   * sendFeedbackDialog - show dialog to ask to send feedback
   */
  private void sendFeedbackDialog() {
    final AlertDialog feedbackDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).create();

    feedbackDialog.setTitle(context.getString(R.string.alert_dialog_feedback_title));
    feedbackDialog.setMessage(context.getString(R.string.alert_dialog_feedback_message));
    feedbackDialog.setButton(AlertDialog.BUTTON_POSITIVE, BUTTON_SURE,
        (dialog, which) -> {
          uri = Uri.parse(context.getResources().getString(R.string.address_send_feedback));
          Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

          // FLAG_ACTIVITY_NO_HISTORY keeps the opened page from staying in the history once the
          // user leaves it.
          goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
              | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

          try {
            context.startActivity(goToMarket);

            // Rate-disable is set only after startActivity returns; if no app can open the
            // address, ActivityNotFoundException skips it and the prompt stays enabled.
            SettingsStorage.getSettings().setRateDisable(true);
            SettingsStorage.saveSettings();
          } catch (ActivityNotFoundException ignored) {
          }
        });

    feedbackDialog.setButton(AlertDialog.BUTTON_NEGATIVE, BUTTON_LATER,
        (dialog, which) -> {
          // Only the launch count goes back to 0 here; rate-disable stays false, so prompting
          // resumes after enough new launches.
          SettingsStorage.getSettings().setRateLaunch(0);
          SettingsStorage.saveSettings();

          dialog.dismiss();
        });
    // Not cancelable, so the user has to pick one of the two buttons and one of the two settings
    // paths is always taken.
    feedbackDialog.setCancelable(false);
    feedbackDialog.show();
  }

  /**
   * sendEmailDialog - show dialog with suggestion to send feedback by email
   */
  private void sendEmailDialog() {
    final AlertDialog emailDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleTwo).create();

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (inflater != null) {
      @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.alert_edit_text_layout, nullParent);

      emailDialog.setTitle(context.getResources().getString(R.string.alert_dialog_send_email_title));
      // The message is two resource strings separated by a blank line; the third string goes into
      // the layout's text view.
      emailDialog.setMessage(context.getResources().getString(R.string.alert_dialog_send_email_message)
          .concat("\n")
          .concat("\n")
          .concat(context.getResources().getString(R.string.alert_dialog_send_email_message_two)));

      final AppCompatTextView alertText = view.findViewById(R.id.alert_text);
      alertText.setText(context.getResources().getString(R.string.alert_dialog_send_email_message_three));

      final AppCompatEditText editText = view.findViewById(R.id.alert_edit_text);

      final AppCompatSpinner spinner = view.findViewById(R.id.spinnerFeedback);
      final ArrayAdapter<String> spinnerArrayAdapter =
          new ArrayAdapter<>(context, R.layout.spinner_item,
              context.getResources().getStringArray(R.array.feedbackFromProblem));

      spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinner.setAdapter(spinnerArrayAdapter);

      // Each selection overwrites problem with the adapter's string at that position, so the value
      // read on submit is the latest choice.
      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          problem = spinnerArrayAdapter.getItem(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
          // nothing
        }
      });

      emailDialog.setButton(AlertDialog.BUTTON_POSITIVE, BUTTON_SUBMIT,
          (dialog, which) -> {
            // SendEmail is built at click time so it gets the current spinner choice; the edit
            // text is passed as a view and read later, inside send.
            sendEmail = new SendEmail(context, textType, email, secondEmail, rateSubject(), problem, editText);
            sendEmail.send();
            // Set after send returns even when no mail app was found, because send catches
            // ActivityNotFoundException itself.
            SettingsStorage.getSettings().setRateDisable(true);
            SettingsStorage.saveSettings();
          });
      emailDialog.setButton(AlertDialog.BUTTON_NEGATIVE, BUTTON_LATER,
          (dialog, which) -> {
            SettingsStorage.getSettings().setRateLaunch(0);
            SettingsStorage.saveSettings();

            dialog.dismiss();
          });

      emailDialog.setView(view);
      emailDialog.setCancelable(true);
      emailDialog.show();
    }
  }

  /**
   * sendEmail - submit text email
   */
  public void sendEmail() {
    // Passes null for both the problem and the edit text, so the body holds only device info and
    // an empty feedback block.
    sendEmail = new SendEmail(context, textType, email, secondEmail, emailSubject(), null, null);
    sendEmail.send();
  }

  /**
   * method to create String for Subject of email
   */
  private StringBuilder rateSubject() {
    // The result is the rate-app resource text followed by ", v." and BuildConfig.VERSION_NAME.
    return new StringBuilder()
        .append(context.getResources().getString(R.string.alert_dialog_send_email_rate_app))
        .append(", v.").append(BuildConfig.VERSION_NAME);
  }

  /**
   * method to create String for Subject of email
   */
  private StringBuilder emailSubject() {
    // Same shape as rateSubject, but starts with the general send-email resource text.
    return new StringBuilder()
        .append(context.getResources().getString(R.string.alert_dialog_send_email))
        .append(", v.").append(BuildConfig.VERSION_NAME);
  }
}
