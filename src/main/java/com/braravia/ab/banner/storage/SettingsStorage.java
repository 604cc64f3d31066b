package com.braravia.ab.banner.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.braravia.ab.banner.Constants;

/**
 * Keeps the banner, country and rate-prompt settings in SharedPreferences. The application gives
 * it its context once with init; after that the settings are read and written without one.
 */
public class SettingsStorage {

    private static SharedPreferences preferences;
    /**
     * Created up front, so getSettings never returns null, even before loadSettings.
     */
    private static final Settings settings = new Settings();

    /**
     * Must run before saveSettings or loadSettings, because both use preferences, which stays null
     * until then. Only the application context is kept, so the class holds no activity.
     */
    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(Constants.KEY_STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public static Settings getSettings() {
        return settings;
    }

    public static void saveSettings() {
        // apply writes to disk in the background, but the in-memory preferences hold the new
        // values at once, so a loadSettings right after reads them back.
        preferences.edit()
                .putString(Constants.KEY_COUNTRY, settings.getCountryCode())
                .putBoolean(Constants.KEY_BANNER_VISIBLE, settings.getBannerVisible())
                .putBoolean(Constants.KEY_RADAR_BANNER_VISIBLE, settings.getRadarBannerVisible())
                .putInt(Constants.KEY_RATE_LAUNCHES, settings.getRateLaunch())
                .putLong(Constants.KEY_RATE_LAST_PROMPT, settings.getRateLastPrompt())
                .putBoolean(Constants.KEY_RATE_DISABLE, settings.getRateDisable())
                .apply();
    }

    /**
     * Missing keys take the defaults of a first start.
     */
    public static void loadSettings() {
        // The "" default is the same as the "unknown" value Settings starts with.
        settings.setCountryCode(preferences.getString(Constants.KEY_COUNTRY, ""));
        settings.setBannerVisible(preferences.getBoolean(Constants.KEY_BANNER_VISIBLE, true));
        settings.setRadarBannerVisible(preferences.getBoolean(Constants.KEY_RADAR_BANNER_VISIBLE, true));
        // With no stored count or prompt time, the rate prompt starts from zero.
        settings.setRateLaunch(preferences.getInt(Constants.KEY_RATE_LAUNCHES, 0));
        settings.setRateLastPrompt(preferences.getLong(Constants.KEY_RATE_LAST_PROMPT, 0));
        settings.setRateDisable(preferences.getBoolean(Constants.KEY_RATE_DISABLE, false));
    }

    /**
     * The stored values, held in memory between loadSettings and saveSettings.
     */
    public static class Settings {
        /**
         * Upper-case ISO country code, "" while unknown; never null.
         */
        private String countryCode = "";
        /**
         * The home-screen banner dialog shows once, on the first resume, then the flag is cleared.
         */
        private boolean bannerVisible = true;
        /**
         * Starts as shown, the same default loadSettings uses when the key is missing.
         */
        private boolean radarBannerVisible = true;
        /**
         * Launches counted since the rate prompt was last shown or put off.
         */
        private int rateLaunch = 0;
        /**
         * Time of the last rate prompt in milliseconds; 0 until the first start sets it.
         */
        private long rateLastPrompt = 0;
        /**
         * Set once the user has rated or sent feedback; the prompt is then never shown again.
         */
        private boolean rateDisable = false;

        public String getCountryCode() {
            return countryCode;
        }

        /**
         * Null is kept as "", so callers can compare without a null check.
         */
        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode == null ? "" : countryCode;
        }

        public boolean getBannerVisible() {
            return bannerVisible;
        }

        public void setBannerVisible(boolean bannerVisible) {
            this.bannerVisible = bannerVisible;
        }

        public boolean getRadarBannerVisible() {
            return radarBannerVisible;
        }

        public void setRadarBannerVisible(boolean radarBannerVisible) {
            this.radarBannerVisible = radarBannerVisible;
        }

        public int getRateLaunch() {
            return rateLaunch;
        }

        public void setRateLaunch(int rateLaunch) {
            this.rateLaunch = rateLaunch;
        }

        public long getRateLastPrompt() {
            return rateLastPrompt;
        }

        public void setRateLastPrompt(long rateLastPrompt) {
            this.rateLastPrompt = rateLastPrompt;
        }

        public boolean getRateDisable() {
            return rateDisable;
        }

        public void setRateDisable(boolean rateDisable) {
            this.rateDisable = rateDisable;
        }
    }
}
