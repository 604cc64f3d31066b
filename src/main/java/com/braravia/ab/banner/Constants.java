/*
 * Shared constants for the banner feature: string keys whose value equals their own name, runtime
 * permission request codes, two-letter country codes, app-rate prompt thresholds, the base URL for
 * the location lookup, and latitude/longitude bounds for three countries.
 */
package com.braravia.ab.banner;

public class Constants {

    public static final String KEY_STORAGE_NAME = "KEY_STORAGE_NAME";
    public static final String KEY_COUNTRY = "KEY_COUNTRY";
    public static final String KEY_RADAR_BANNER_VISIBLE = "KEY_RADAR_BANNER_VISIBLE";
    public static final String KEY_BANNER_VISIBLE = "KEY_BANNER_VISIBLE";
    /**
     * Request codes passed to requestPermissions. Android hands the same number back to the
     * permission result callback, so each needs its own value to tell requests apart.
     * BannerAdapter sends KEY_PERMISSION_CALL_PHONE (1) when asking for CALL_PHONE.
     */
    public static final int KEY_PERMISSION_MOBILE_LOCATION = 2;
    public static final int KEY_PERMISSION_CALL_PHONE = 1;
    public static final int KEY_PERMISSION_LOCATION = 200;
    public static final int KEY_PERMISSION_EXTERNAL_STORAGE = 3;
    public static final String KEY_RATE_LAUNCHES = "KEY_RATE_LAUNCHES";
    public static final String KEY_RATE_LAST_PROMPT = "KEY_RATE_LAST_PROMPT";
    public static final String KEY_RATE_DISABLE = "KEY_RATE_DISABLE";
    /**
     * Base URL for the location lookup (ip-api); the service path is appended to it. The system
     * property "ipapi.url" replaces it, e.g. to reach a stand-in server; without it the public
     * ip-api address is used. Read once, when this class is first used.
     */
    public static final String URL = System.getProperty("ipapi.url", "http://ip-api.com/");
    /**
     * Uppercase two-letter codes. MobileLocation uppercases the SIM code, so a SIM reporting "us"
     * is stored as "US" and equals KEY_COUNTRY_US.
     */
    public static final String KEY_COUNTRY_UA = "UA";
    public static final String KEY_COUNTRY_US = "US";
    public static final String KEY_COUNTRY_RU = "RU";
    public static final int APP_RATE_HOURS_UNTIL_PROMPT = 0;
    public static final int APP_RATE_LAUNCHES_UNTIL_PROMPT = 1;

    public static final String UA_COUNTRY_CODE = "UA";
    public static final String DE_COUNTRY_CODE = "DE";
    /**
     * USA_COUNTRY_CODE has three letters, so it never equals a two-letter code such as
     * KEY_COUNTRY_US.
     */
    public static final String USA_COUNTRY_CODE = "USA";

    /**
     * Each country has a box of minimum and maximum latitude and longitude. For example, latitude
     * 50.45 and longitude 30.52 fall inside the UA box because 44.41886 ≤ 50.45 ≤ 52.18903 and
     * 22.20555 ≤ 30.52 ≤ 40.13222. The USA longitudes are negative because they lie west of
     * Greenwich.
     */
    public static final double UA_LONGITUDE_MAX = 40.13222;
    public static final double UA_LONGITUDE_MIN = 22.20555;
    public static final double UA_LATITUDE_MAX = 52.18903;
    public static final double UA_LATITUDE_MIN = 44.41886;
    public static final double DE_LONGITUDE_MAX = 14.98853;
    public static final double DE_LONGITUDE_MIN = 5.98815;
    public static final double DE_LATITUDE_MAX = 54.90790;
    public static final double DE_LATITUDE_MIN = 47.40724;
    public static final double USA_LONGITUDE_MAX = -68.01197;
    public static final double USA_LONGITUDE_MIN = -161.75583;
    public static final double USA_LATITUDE_MAX = 64.85694;
    public static final double USA_LATITUDE_MIN = 19.50139;

}
