package com.garletra.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceId {

    /**
     * Get id device android
     * @param context: context
     * @return String: android id of the device
     */
    public String getDeviceId(Context context) {
        // Returns what Settings.Secure holds for ANDROID_ID; this method does not check for null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
