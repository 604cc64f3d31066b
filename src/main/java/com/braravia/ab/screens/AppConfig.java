/*
 * Holds the app's shared constants and global mutable state: stream protocol prefixes, firmware
 * version thresholds, intent extra keys, device model names, lens type tables, media paths and
 * per-model coordinate limits. Several values are picked through checkString during static
 * initialization, so they are fixed once the class loads. Static fields initialize top to bottom,
 * so derived fields such as PROTOCOL_TYPE and AMBA_MEDIA_PATH rely on the fields they read being
 * declared above them. The public non-final fields act as app-wide state that any screen can read
 * or overwrite.
 */
package com.braravia.ab.screens;

import android.os.Build;
import android.view.View;

import com.braravia.ab.settings.SettingsData;

import java.io.File;

public class AppConfig {

    /**
     * Not final, but PROTOCOLS copies the current value of each prefix when the class loads, so
     * reassigning HTTP_PREF or RTSP_PREF later leaves the array unchanged.
     */
    public static String HTTP_PREF = "http://";
    public static String RTSP_PREF = "rtsp://";

    public static String[] PROTOCOLS = {HTTP_PREF, RTSP_PREF};
    public static int HTTP = 0;
    private static final int PROTOCOL_NAME = 1;
    static String PROTOCOL_TYPE = PROTOCOLS[PROTOCOL_NAME];
    private static final int RTSP = 1;

    public static String firmwareFile;
    /**
     * Versions are kept as strings with four dot-separated fields rather than as numbers.
     */
    static final String FIRMWARE_MIN_VERSION = "000.000.4.329";
    public static final String FIRMWARE_CUSTOM_SSID_SUPPORT_VERSION = "000.000.6.402";
    public static final String FIRMWARE_HTTP_SUPPORT_VERSION        = "000.000.6.396";
    public static final String FIRMWARE_MIL_DOT_SUPPORT_VERSION = "000.000.8.435";
    public static final String FIRMWARE_BINOX_MIL_DOT_SUPPORT_VERSION   = "000.000.8.442";

    public static boolean isOtsSpotter = false;
    public static String otsSpotterDeviceName = "";
    public static final boolean FIRMWARE_VERSION_REQUIRED = true;
    public static boolean isStreamingEnable = true;

    /**
     * A single instance is created when the class loads and is shared by every screen that reads
     * AppConfig.settingsData.
     */
    public static SettingsData settingsData = new SettingsData();
    /**
     * Both ratios are truncated, not rounded: 16/9 = 1.77777... is stored as 1.7777, and 4/3 =
     * 1.3333... as 1.3333.
     */
    static float coef_16_9 = 1.7777f;
    static float coef_4_3 = 1.3333f;


    static final int NAME_LENGTH_MAX = 28;
    static final int VALUE_LENGTH_MAX = 10;
    /**
     * Allowed profile-name characters: 26 upper-case and 26 lower-case letters, 10 digits, plus
     * dot, slash and space, for 65 in total.
     */
    static final String PROFILE_NAME_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789./ ";

    public static final String MOBILE_BRAND_HUAWEI = "HUAWEI";

    static final String EXTRA_FRAG_KEY = "FRAG_KEY";
    static final String EXTRA_FRAG_START_VALUE = "FRAG_START";

    public static final String EXTRA_FRAG_IMAGE_VIEW_VALUE = "FRAG_IMAGE_VIEW";
    static final String EXTRA_FRAG_ZERO_SETUP_VALUE = "FRAG_ZERO_SETUP";
    static final String EXTRA_FRAG_SELECT_ACTION_VALUE = "FRAG_SELECT_ACTION";
    static final String EXTRA_FRAG_RETICLE_STYLE_VALUE = "FRAG_RETICLE_STYLE";
    static final String EXTRA_FRAG_BALLISTIC_VALUE = "FRAG_BALLISTIC";
    static final String EXTRA_FRAG_PROFILES_VALUE = "FRAG_PROFILES";
    public static final String EXTRA_FRAG_PLAY_VIDEO_VALUE = "FRAG_PLAY_VIDEO";
    static final String EXTRA_FRAG_ENV_VALUE = "FRAG_ENV";
    static final String EXTRA_TITLE_KEY = "EXTRA_TITLE_KEY";
    static final String EXTRA_MENU_ITEM_NUMBER = "MENU_ITEM_NUMBER";
    public static final String APP_OBSIDIAN4k = "obsidian4k";
    public static final String APP_OBSIDIAN2 = "obsidian2";

    static final String EXTRA_FRAG_SETTINGS_VALUE = "FRAG_SETTINGS";
    static final String EXTRA_FRAG_GALLERY_VALUE = "FRAG_GALLERY";
    static final String EXTRA_FRAG_VIEW_FINDER_VALUE = "FRAG_VIEW_FINDER";
    static final String EXTRA_FRAG_CURRENT_PROFILE_VALUE = "FRAG_CURRENT_PROFILE";
    static final String EXTRA_FRAG_CONNECTION_TYPE = "FRAG_CONNECTION_TYPE";

    public static final String modelBinoX = "binox";
    public static final String modelBinoXT = "binoxt";
    public static final String modelThor = "thor";
    public static final String modelXSight = "xsight";
    public static final String modelXSight2 = "xsight2";
    public static final String modelSpotter = "spotter";
    public static final String modelBinox4 = "BINOX4K";
    public static final String modelBinox4T = "BINOX4T";
    public static final String modelThor4 = "THOR4";
    public static final String modelOts4T = "OTS4T";
    public static final String modelXSight4K = "XSIGHT";
    public static final String modelBleDevice = "ATN BLE device";
    public static final String modelXSight2Ble = "xsight2 BLE";
    public static final String KEY_DATA = "data";
    public static final String KEY_HASH = "hash";
    /**
     * Every flag starts at 0, which is the value of View.VISIBLE on Android, so each section
     * starts out as visible.
     */
    static int VISIBLE_DISPLAY = 0;
    static int VISIBLE_PHOTO_VIDEO = 0;
    static int VISIBLE_NIGHT_VISION = 0;
    static int VISIBLE_SETTINGS = 0;
    static int VISIBLE_THERMAL_VISION = 0;
    static int VISIBLE_TIME_LAPSE = 0;
    static int VISIBLE_DATA_AND_TIME = 0;

    public static final int REQUEST_ENABLE_SHOWING_BLE_DEVICE = 404;
    /**
     * Title indexes do not follow declaration order: thermal is 0, night 1, display 2, photo/video
     * 3 and settings 4.
     */
    public static final int TITLE_DISPLAY = 2;
    public static final int TITLE_PHOTO_VIDEO = 3;
    public static final int TITLE_THERMAL_VISION = 0;
    public static final int TITLE_NIGHT_VISION = 1;
    public static final int TITLE_SETTINGS = 4;


    /**
     * Through checkString this resolves to "JPG".
     */
    public static final String IMAGE_EXT = checkString("JPG", "jpg");
    public static final String VIDEO_EXT_MP4 = "MP4";
    public static final String VIDEO_EXT_MOV = "MOV";
    /**
     * Resolves to "ATN/", so the "DCIM/100MEDIA/" variant is never used.
     */
    public static final String PHOTO_ALBUM = checkString("ATN/", "DCIM/100MEDIA/");
    public static final String KEY_FILES_GALLERY_PATH = "external";
    /**
     * Wi-Fi name characters: letters, digits and underscore, 63 in total, with no space or dot,
     * unlike PROFILE_NAME_DIGITS.
     */
    public static final String WIFI_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_";

    public static final String FORMAT_PARAM = "C:";

    public static final String AMBA_PATH = "/tmp/fuse_d/DCIM";

    /**
     * Together with the minimum below, this gives an inclusive range of 8 to 20 characters.
     */
    public static final int WIFI_PASSWORD_LENGTH_MAX = 20;
    public static final int WIFI_PASSWORD_LENGTH_MIN = 8;

    /**
     * In most lens tables, index 0 is the placeholder "none", so real lens types start at index 1.
     */
    public static final String[] deviceType4IndexMonoNight = {"none", "xsight4k_3_14", "xsight4k_5_20"};

    public static final String[] deviceTypeIndexMonoThermal384 =
            {"none", "thor4k_1.25_5", "thor4k_2_8", "thor4k_4.5_18", "thor4k_7_28"};
    public static final String[] deviceTypeIndexMonoOTSThermal384 =
            {"none", "ots4t_1.25_5", "ots4t_2_8", "ots4t_4.5_18", "ots4t_7_28"};


    public static final String[] deviceTypeIndexMonoThermal640 =
            {"none", "thor4k_1_10", "thor4k_1.5_15", "thor4k_2.5_25", "thor4k_4_40"};

    public static final String[] deviceTypeIndexMonoOTSThermal640 =
            {"none", "ots4t_1_10", "ots4t_1.5_15", "ots4t_2.5_25", "ots4t_4_40"};

    /**
     * Unlike the other lens tables, this one has no "none" entry, so its only lens type sits at
     * index 0.
     */
    public static final String[] deviceTypeIndexBinoNight = {"binox4k_4_16"};

    public static final String[] deviceTypeIndexBinoThermal384 =
            {"none", "binox4t_1.25_5", "binox4t_2_8", "binox4t_4.5_18"};

    public static final String[] deviceType4IndexBinoThermal640 = {"none", "binox4t_1_10", "binox4t_1.5_15", "binox4t_2.5_25"};

    public static int ZOOM_IN_STEP = 1;
    public static int ZOOM_OUT_STEP = -1;
    /**
     * This array and the one below each hold nine entries.
     */
    public static final String[] notSupportRAVByLens_Obsidian2 = {"10", "15", "16", "17", "18", "19", "20", "21", "22"};
    public static final String[] notSupportRAVByLensDeviceName_Obsidian2 =
            {"X-Spotter HD 20-100x", "OTS-HD 640 1-10x", "OTS-HD 640 1.5-15x", "OTS-HD 640 2.5-25x", "OTS-HD 640 5-50x",  "OTS-HD 384 1-10x", "OTS-HD 384 1.5-15x", "OTS-HD 384 2.5-25x", "OTS-HD 384 5-50x"};

    public static final String[] supportModelsList = {"XSIGHT", "THOR4", "BINOX4K", "BINOX4T", "OTS4T"};

    /**
     * Directory path which is significant for file search and further manipulations
     */
    private static final String DISK_PATH = checkString("/tmp/SD0/","/tmp/fuse_d/");

    /**
     * Evaluates to "/tmp/SD0/" + "ATN/" = "/tmp/SD0/ATN/", because checkString picks the first
     * variant for both parts.
     */
    public static final String AMBA_MEDIA_PATH = DISK_PATH + PHOTO_ALBUM;
    private static final String AMBA_FW_DIR = "/DCIM";
    /**
     * Stays null until some code assigns it.
     */
    public static File dir = null;
    /**
     * On API level 30 (Android 11) and above the folder is "/advBook". Below that it is
     * "/.advBook", whose leading dot hides it from ordinary directory listings. app_media_folder
     * then becomes, for example, "/advBook/MEDIA".
     */
    private static final String app_folder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? "/advBook" : "/.advBook" ;
    public static final String app_media_folder = app_folder + "/MEDIA";
    public static final String app_media_folder_new = File.separator + "com.braravia.obsidian4K";
    public static String app_system_date = null;
    public static String app_system_time = null;
    public static final String temp_folder = "/atn.ab.temp";
    static String justRenamedProfile = null;

    public static String EXTRA_GALLERY_MEDIA_FILE_NAME_KEY = "MEDIA_URL";
    static String EXTRA_GALLERY_MEDIA_FILE_DATE_KEY = "MEDIA_DATE";

    static String EXTRA_PROFILE_INDEX_KEY = "PROFILE_INDEX";
    static String EXTRA_PROFILE_NAME_KEY = "PROFILE_NAME";

    static String EXTRA_GALLERY_SELECT_ALL_KEY = "SELECT_ALL";
    static String EXTRA_GALLERY_SELECTION_MEDIA_KEY = "SELECTION_MEDIA";
    static String EXTRA_GALLERY_ACTIVE_MEDIA_TAB_KEY = "ACTIVE_MEDIA_TAB";
    static String EXTRA_GALLERY_MULTI_STATE_BUTTON_KEY = "EXTRA_GALLERY_MULTI_STATE_BUTTON_KEY";
    static String EXTRA_GALLERY_SCROLL_POSITION_DEV = "EXTRA_GALLERY_SCROLL_POSITION_DEV";
    static String EXTRA_GALLERY_SCROLL_POSITION_MOB = "EXTRA_GALLERY_SCROLL_POSITION_MOB";
    static String EXTRA_GALLERY_TRANSFER_MODE_KEY = "EXTRA_GALLERY_TRANSFER_MODE";

    /**
     * Starts at -1, which lies outside any valid list index.
     */
    public static int wifiNetworkPosition = -1;
    public static boolean wifiNetworkConnected = false;
    static boolean isSDcardPresent = true;
    public static boolean is24HourFormat = true;
    static boolean datetimeSourceWiFiMode = false;

    public static int VIBRO_TIME = 50;
    public static int VISIBLE = View.VISIBLE;
    public static int GONE = View.GONE;

    /**
     * Resolves to "-F". The field is not final, so other code can replace it at run time.
     */
    public static String AMBA_LS_ARGUMENT = checkString("-F", "-D");

    /**
     * Six model names, with the generic BLE entry at index 0.
     */
    public final static String[] bleModelAccordingTable = {modelBleDevice, modelXSight2, modelThor, modelBinoX, modelBinoXT, modelSpotter};
    /**
     * Each entry is a three-byte, lower-case MAC prefix.
     */
    static final CharSequence[] macRangeOfATN = {"00:03:7f", "34:28:f0"};

    public final static CharSequence[] atnSeries = {"BinoX", "BinoX", "X-Sight", "Unassigned", "Obsidian-T", "TASC", "Unassigned2"};
    /**
     * Holds 14 bounds, two per series name in order, and the ranges are contiguous:
     * 00:00:00–07:FF:FF, 08:00:00–0F:FF:FF, 10:00:00–1F:FF:FF, and so on up to F5:00:00–FF:FF:FF.
     */
    public final static CharSequence[] atnSeriesMacs = {"00:00:00", "07:FF:FF", "08:00:00", "0F:FF:FF", "10:00:00", "1F:FF:FF", "20:00:00", "EF:FF:FF",
                                                        "F0:00:00", "F3:FF:FF" ,"F4:00:00", "F4:FF:FF", "F5:00:00", "FF:FF:FF"};

    /**
     * Each array holds a pair with X at index 0 and Y at index 1. The THOR 640 and THOR 384 limits
     * below have identical values, 780 by 460.
     */
    public static int[] LIMIT_COORDINAT_X_Y_XSIGHT4K = {1708, 868};
    public static int[] LIMIT_COORDINAT_X_Y_THOR4_640 = {852, 532};
    public static int[] LIMIT_COORDINAT_X_Y_THOR4_384 = {512, 320};

    public static int[] LIMIT_COORDINAT_X_Y_XSIGHT2 = {1420, 580};
    public static int[] LIMIT_COORDINAT_X_Y_THOR_640 = {780, 460};
    public static int[] LIMIT_COORDINAT_X_Y_THOR_384 = {780, 460};


    // Always selects the first variant.
    public static String checkString(String forObsidian, String forSpotter) {
        // The checkString calls run while static fields initialize, so the forSpotter arguments
        // given at each call site have no effect on any value in this class.
        return forObsidian;
    }

    /**
     * The constants are lower-case, so name() returns short codes such as "en" or "ru" directly.
     */
    public enum RegionType {
        en, de, es, it, ru, pl, bg, cn, unknown
    }

}
