/*
 * Date-and-time section of the system menu: when enabled it makes only the date/time block visible
 * through the shared AppConfig visibility flags.
 */
package com.braravia.ab.screens;

import android.util.Log;
import android.view.View;

public class FragSystemDateTime extends FragSystemMenuScreen {

    private String TAG = ".SystemDateTime";

    /**
     * Sets the flags after super.isEnable(), so these values take effect over any the parent
     * assigns.
     */
    @Override
    public void isEnable() {
        super.isEnable();
        Log.d(TAG, "isEnable");
        AppConfig.VISIBLE_TIME_LAPSE = View.GONE;
        AppConfig.VISIBLE_DATA_AND_TIME = View.VISIBLE;
        AppConfig.VISIBLE_THERMAL_VISION = View.GONE;
        AppConfig.VISIBLE_NIGHT_VISION = View.GONE;
        AppConfig.VISIBLE_DISPLAY = View.GONE;
        AppConfig.VISIBLE_PHOTO_VIDEO = View.GONE;
        AppConfig.VISIBLE_SETTINGS = View.GONE;
    }
}
