/*
 * Settings menu screen that, when enabled, shows only the time lapse section by setting the shared
 * AppConfig visibility flags.
 */
package com.braravia.ab.screens;

import android.util.Log;
import android.view.View;

public class FragSystemTimeLapse extends FragSystemMenuScreen {
    private final String TAG = ".SystemTimeLapse";

    public FragSystemTimeLapse() {

    }

    @Override
    public void isEnable() {
        super.isEnable();
        Log.d(TAG, "isEnable");

        // Time lapse is made visible and the six other sections are hidden, so only this group
        // shows.
        AppConfig.VISIBLE_TIME_LAPSE = View.VISIBLE;
        AppConfig.VISIBLE_DATA_AND_TIME = View.GONE;
        AppConfig.VISIBLE_THERMAL_VISION = View.GONE;
        AppConfig.VISIBLE_NIGHT_VISION = View.GONE;
        AppConfig.VISIBLE_DISPLAY = View.GONE;
        AppConfig.VISIBLE_PHOTO_VIDEO = View.GONE;
        AppConfig.VISIBLE_SETTINGS = View.GONE;
    }
}
