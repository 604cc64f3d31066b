/*
 * Reads settings out of the JSON text a device sends back, and holds the key names and default
 * values the settings classes use with it. A settings reply is read as an object with a "param"
 * array of small objects. readSettings(key) searches that array, while readValue reads a top-level
 * field. Every read parses the stored string again and turns JSON errors into a printed stack
 * trace plus an empty result, so callers test for "" instead of catching.
 */
package com.braravia.ab.settings;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

    private static final String TAG = ".Parser";
    private static final boolean DEBUG = false;



    // Protocol (Model)
    static final String model_type = "type";

    // Setup
    static final String setup_lens_key = "lens";
    static final String setup_date_format_key = "setup_date_format";
    static final String setup_clock_format_key = "setup_clock_format";
    static final String setup_dt_source_key = "setup_source_df_cf";
    static final String setup_time_zone_key = "tzone";
    public static final String setup_units_key = "setup_units";
    static final String setup_zoom_key = "max_zoom";

    // Display
    static final String display_resolution_key = "disp_res";
    static final String display_brightness_key = "disp_bright";
    static final String display_led_key = "disp_led";
    static final String display_dn_mode_color_theme_key = "disp_dn_mode_green";
    static final String display_ir_led_key = "ir_led";
    static final String display_day_night_key = "disp_day_night";
    static final String display_sensitivity_key = "disp_light_amp";
    static final String display_reticle_type_key = "disp_reticle_type";
    static final String display_show_reticle_key = "disp_show_reticle";
    static final String display_zoom_position_key = "disp_zoom_pos";
    public static final String disp_delay_key = "disp_delay";

    static final String reticle_position_key = "reticle";
    static final String reticle_new_position_key = "reticle_position";
    static final String reticle_get_position_key = "position_reticle";

    public static final String profile_1 = "Profile1";
    public static final String profile_2 = "Profile2";
    public static final String profile_3 = "Profile3";
    public static final String profile_4 = "Profile4";
    public static final String profile_5 = "Profile5";
    public static final String profile_6 = "Profile6";
    public static final String profile_7 = "Profile7";

    /**
     * "profiles" is also the value of settings_thermal_profiles, and "distance" and "bal_coef" are
     * shared with the ballistic_ keys below, so a lookup through either name reads the same JSON
     * field.
     */
    public static final String profile_current_index = "profiles";
    public static final String profile_drag_function = "drug_func";
    public static final String profile_distance = "distance";
    public static final String profile_init_velocity = "init_velocity";
    public static final String profile_bullet_weight = "bullet_weight";
    public static final String profile_sight_height = "sight_height";
    public static final String profile_ballistic_coef = "bal_coef";


    // Display shortcuts
    static final String display_shortcut_brightness_key = "display_shortcut_brightness";
    static final String display_shortcut_daynight_key = "display_shortcut_daynight";
    static final String display_shortcut_capture_key = "display_shortcut_capture";

    // Photo/Video
    static final String capture_mode_resolution_key = "cap_video_mode_res";
    static final String capture_mode_timed_key = "cap_photo_timed";
    static final String capture_mode_timed_shotnum_key = "cap_photo_timed_shotnum";
    static final String capture_mode_timed_delay_key = "cap_photo_timed_delay";
    static final String capture_microphone_key = "cap_mic";
    static final String capture_geotag_key = "cap_geotag";
    static final String capture_single_burst_shotnum_key = "cap_single_burst_shotnum";

    // Info
    static final String version_fw_key = "fw_ver";
    static final String settings_language_key = "lang";
    static final String settings_remote_kb = "rkb_orient";


    // WI-FI
    static final String wifi_ssid_key = "ssid";
    public static final String settings_wifi_ssid_key = "settings_wifi";

    // Settings
    public static final String settings_clock_source_key = "settings_clock_source";
    public static final String settings_time_zone_key = "settings_time_zone";
    public static final String settings_smart_trigger_key = "settings_smart_trigger";
    /**
     * binox_lrf_prw and binox_broadcast are separate keys; ExtendedData reads only
     * binox_broadcast.
     */
    static final String settings_binox_broadcast_lrf_prw_key = "binox_lrf_prw";
    static final String settings_binox_broadcast_lrf_key = "binox_broadcast";
    static final String settings_binox_mil_dot_status_key = "mil_dot_status";
    static final String settings_mil_dot_units_key = "mil_dot_units";
    static final String settings_mil_dot_interval_key = "mil_dot_interval";
    static final String disable_bc_key = "disable_bc";

    static final String settings_burst_mode_key = "cap_single_burst";

    // WIFI
    public static final String wifigps_wifi_key = "wifigps_wifi";
    static final String wifigps_gps_key = "wifigps_gps";

    static final String default_zoom_mode_value = "standard";


    // Ballistics
    static final String compass_pos_key = "disp_compass";
    static final String speedometer_pos_key = "disp_speed";
    static final String altitude_pos_key = "disp_alt";
    static final String clock_pos_key = "disp_clock";
    public static final String ballistic_switch = "blsc";
    public static final String ballistic_coef = "bal_coef";
    public static final String ballistic_target_distance = "distance";
    public static final String ballistic_wind_velocity = "wind_vel";
    public static final String ballistic_wind_degree = "wind_dir";
    public static final String ballistic_escape_velocity = "velocity";
    public static final String ballistic_altitude = "altitude";
    public static final String ballistic_humidity = "humidity";
    public static final String ballistic_pressure = "pressure";
    public static final String ballistic_temperature = "temperature";

    // Thermal Vision
    static final String settings_display_widgets_key = checkString("widg_disp", "widgets");
    static final String display_night_mode_day_value = checkString("Day", "day");
    static final String settings_thermal_nuc = checkString("nuc", "nuce");
    static final String settings_thermal_palette = "palettes";
    public static final String settings_thermal_exposure = "exposure";
    static final String settings_thermal_contrast = "contrast";
    static final String settings_thermal_sensitivity = "sensitivity";
    static final String settings_thermal_metering = "metering";
    public static final String settings_thermal_inverse_hot = "inverse";
    static final String settings_thermal_nuc_mode = "nuc_mode";
    public static final String settings_thermal_profiles = "profiles";
    public static final String settings_thermal_sensor_type = "type_sensor";

    // Smart Trigger
    public static final String smart_key = "srt";
    public static final String smart_aftershot_key = "srt_aftershot";

    // RAV
    static final String settings_video_md_key = "video_md";
    static final String settings_video_mode_key = "video_md";
    static final String settings_before_shot_key = "video_md_befor";
    static final String settings_after_shot_key = "video_md_after";
    static final String settings_sleep_delay_key = "sleep_delay";
    static final String settings_sleep_time_key = "hiber_time";

    // Default values, for save/restore
    public static final String default_video_mode_settings = "normal";
    static final String default_video_mode_value = "normal";
    static final String default_widgets_mode_value = "ext";
    static final String default_photo_mode_value = "single";
    static final String default_video_quality_value = "1080p 30fps";
    static final String default_clock_format_value = "12h";
    static final String custom_clock_format_value = "24h";
    static final String default_date_format_value = "yyyy-mm-dd";
    static final String default_units_format_value = "standard";
    static final String default_night_green_mod_value = "green";
    static final String default_lens_mode_value = "none";
    static final String extended_default_video_mode_value = "norm";
    public static final String default_date_source_value = "manual";
    /**
     * Resolves through checkString to "wifi".
     */
    public static final String default_date_clock_source = checkString("wifi", "auto");

    /**
     * Raw JSON text, set once by the constructor and parsed anew by every read method.
     */
    private String jsonString;

    public Parser(String string){
        jsonString = string;
    }

    /**
     * Logs the whole raw JSON string at info level under TAG.
     */
    public void printArg(){
        Log.i(TAG, "argument "+jsonString);
    }


    // Walks the "param" array without extracting any values
    public void readSettings(){
        // Parses the text and fetches each array element as an object. Its only visible effect is
        // a printed stack trace when the text is not valid JSON, lacks a "param" array or holds a
        // non-object element.
        try {
            JSONObject jObject = new JSONObject(jsonString);
            JSONArray jArray = jObject.getJSONArray("param");

            for (int i = 0; i < jArray.length(); i++) {
                jArray.getJSONObject(i);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of the given key from the last "param" element that has it, or "" if none
     * does; with {"param":[{"lang":"en"},{"lang":"de"}]} and "lang" the loop overwrites "en" and
     * returns "de".
     */
    public String readSettings(String string){
        String answer = "";
        try {
            JSONObject jObject = new JSONObject(jsonString);
            JSONArray jArray = jObject.getJSONArray("param");
            // If an element is not an object, the loop stops in the catch below and answer keeps
            // whatever was matched before that element.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject oneObject = jArray.getJSONObject(i);
                if(oneObject.has(string)){
                    answer = oneObject.getString(string);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty result means not found or unparseable, and callers cannot tell a stored empty
        // value from a missing key.
        return answer;
    }

    /**
     * Reads a top-level field instead of one inside "param" and turns whatever it holds into text
     * with toString: {"count":3} with "count" gives "3". A missing key throws inside get and
     * yields "".
     */
    public String readValue(String string){
        String answer = "";
        try {
            JSONObject jObject = new JSONObject(jsonString);
            Object o = jObject.get(string);
            answer = o.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer;
    }

    private static String checkString(String res, String replacer){
        return res;
    }
}
