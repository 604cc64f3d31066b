/*
 * Reads the SIM's ISO country code from TelephonyManager, stores it uppercased in SettingsStorage,
 * then saves and reloads the settings. Location calls isSimPresent first to choose between this
 * source and the internet lookup.
 */
package com.braravia.ab.banner.location.mobile;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.braravia.ab.banner.storage.SettingsStorage;

import java.util.Locale;

public class MobileLocation {

    private Context context;
    private TelephonyManager manager;

    public MobileLocation(Context context) {
        this.context = context;
        initTelephonyManager();
    }

    private void initTelephonyManager() {
        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void getCountryLocation() {
        String countryCodeValue;
        // getSystemService may return null on devices without telephony. In that case nothing is
        // stored and the saved code stays unchanged.
        if (manager != null) {
            // The SIM gives a lowercase ISO code; the drawer and home screen compare with "US".
            countryCodeValue = manager.getSimCountryIso().toUpperCase(Locale.ROOT);
            SettingsStorage.getSettings().setCountryCode(countryCodeValue);
            SettingsStorage.saveSettings();
            SettingsStorage.loadSettings();
            Log.d("TAG", "location by mobile " + SettingsStorage.getSettings().getCountryCode());
        }
    }

    /**
     * Any state other than ABSENT counts as present, including unknown or PIN-locked states.
     */
    public boolean isSimPresent() {
        return manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }
}
