/*
 * Decides on each app start whether to show the rating prompt, using a launch count and a
 * last-prompt time kept in SettingsStorage. While rating is not disabled, each call adds one
 * launch, and RateAppDialog is shown once both the launch and the hour limits from Constants are
 * exceeded. Settings are saved on every call.
 */
package com.braravia.ab.rateapp;

import android.content.Context;
import android.util.Log;

import com.braravia.ab.banner.Constants;
import com.braravia.ab.banner.storage.SettingsStorage;

import java.util.concurrent.TimeUnit;

public class AppRateHelper {

  /**
   * showRate - method to call on app create to try prompt review dialog
   *
   * @param context context used to build the dialog
   */
  public void showRate(final Context context) {

    long currentTime = System.currentTimeMillis();
    long lastTime = SettingsStorage.getSettings().getRateLastPrompt();

    boolean alreadyShown = SettingsStorage.getSettings().getRateDisable();

    RateAppDialog rateAppDialog = new RateAppDialog(context);

    boolean showDialog = false;

    // A stored time of 0 means no prompt time was ever recorded, so the hour wait starts from this
    // first launch rather than from 0, which would pass the hour check at once.
    if (lastTime == 0) {
      lastTime = currentTime;
      SettingsStorage.getSettings().setRateLastPrompt(lastTime);
    }

    if (!alreadyShown) {
      int rateLaunches = SettingsStorage.getSettings().getRateLaunch();
      ++rateLaunches;

      Log.d("TAG", "rateLaunches = " + SettingsStorage.getSettings().getRateLaunch());

      // Both limits must be exceeded: with a launch limit N, a stored count of N becomes N+1 here,
      // and the prompt still waits until the configured hours after lastTime have passed.
      if ((rateLaunches > Constants.APP_RATE_LAUNCHES_UNTIL_PROMPT) && (currentTime > (lastTime + TimeUnit.HOURS.toMillis(Constants.APP_RATE_HOURS_UNTIL_PROMPT)))) {
        showDialog = true;
      }

      SettingsStorage.getSettings().setRateLaunch(rateLaunches);

      Log.d("TAG", "rateLaunchesSave = " + SettingsStorage.getSettings().getRateLaunch());
    }

    if (showDialog) {
      rateAppDialog.showRatingDialog();
      // Resetting the count and the time means the next prompt needs another full run of launches
      // and hours.
      SettingsStorage.getSettings().setRateLaunch(0);
      SettingsStorage.getSettings().setRateLastPrompt(currentTime);
      SettingsStorage.saveSettings();
    } else {
      SettingsStorage.saveSettings();
    }
  }
}
