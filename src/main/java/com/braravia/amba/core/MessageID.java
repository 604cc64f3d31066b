/*
 * Defines the numeric message ids and parameter strings used to talk to the device, and builds
 * each request as a JSON string. getAmbaJSON picks the request shape by id. A few ids get their
 * own token or parameter handling, and every other id falls to a default that adds the current
 * session token, the id and any non-empty param and type. The token is read from SessionControl
 * when the request is built, so a request carries whatever token SessionControl reports at that
 * moment.
 */
package com.braravia.amba.core;

import android.util.Log;

import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.JSONParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageID {

    /**
     * App-side ids, each a single distinct bit from 4096 up to 131072; none of them equals any
     * AMBA_ id declared here.
     */
    public static final int APP_BAL_CALC = 1 << 14;
    public static final int APP_DATE_PICKER = 1 << 13;
    public static final int APP_TIME_PICKER = 1 << 12;

    public static final int APP_SHOW_SYSTEM_WIFI = 1 << 15;
    public static final int APP_SHOW_SYSTEM_BLUETOOTH = 1 << 16;
    public static final int APP_SETTINGS_WIFI_MENU = 1 << 17;

    /**
     * Ids sent as msg_id. Only GET_DEVICE_INFO, START_SESSION, STOP_SESSION, GET_ALL_SETTINGS_MENU
     * and PUT_FILE have their own branch in getAmbaJSON. Any other id, including one not declared
     * here, takes the default branch.
     */
    public static final int AMBA_GET_MEDIAINFO = 0x402;
    public static final int AMBA_TAKE_PHOTO = 0x301;
    public static final int AMBA_GET_SETTING = 1;
    public static final int AMBA_SET_SETTING = 2;
    public static final int AMBA_GET_ALL_SETTINGS_MENU = 3;
    /**
     * Key under which getAmbaJSON stores the param value in every branch that sends one.
     */
    public static final String AMBA_PARAMETER_KEY = "param";

    /**
     * START_SESSION and STOP_SESSION have dedicated branches, while RESET_VF and STOP_VF go
     * through the default one.
     */
    public static final int AMBA_START_SESSION = 0x0101;
    public static final int AMBA_STOP_SESSION = 0x0102;
    public static final int AMBA_RESET_VF = 0x0103;
    public static final int AMBA_STOP_VF = 0x0104;
    public static final int AMBA_BURNIN_FW = 8;
    public static final int AMBA_NOTIFICATION = 7;

    public static final int AMBA_FORMAT = 4;

    public static final int AMBA_DEL_FILE = 0x0501;
    public static final int AMBA_LS = 0x0502;
    public static final int AMBA_CD = 0x0503;
    public static final int AMBA_PWD = 0x0504;
    public static final int AMBA_GET_FILE = 0x0505;
    public static final int AMBA_PUT_FILE = 0x0506;
    public static final int AMBA_CANCEL_GET_FILE = 0x0507;


    /**
     * Written in decimal, unlike most ids. It is requested with the out-of-session token rather
     * than SessionControl's.
     */
    public static final int AMBA_GET_DEVICE_INFO = 6666;

    public static final String PARAM_CURRENT_PROFILE = "menu_profiles";
    public static final String PARAM_GET_PROFILES = "get_profiles";
    /**
     * Private: the param getAmbaJSON substitutes when a settings-menu request is built with a null
     * param.
     */
    private static final String PARAM_MENU_SETTINGS = "menu";
    public static final String PARAM_MENU_SETTINGS_EXTRA2 = "menu_2";
    public static final String PARAM_MENU_THERMAL = "thermal";
    public static final int AMBA_SETTINGS_BRIGHT = 0x805;
    public static final int AMBA_SETTINGS_ZOOM_POSITION_CHANGE = 0x814;
    public static final int AMBA_SETTINGS_DISPLAY_WIDGETS = 0x898;
    public static final int AMBA_GET_PROFILES_NAMES_DISTANCE = 0x89a;
    public static final int AMBA_SETTINGS_SHORTCUTS_CAPTURE = 0x80D;
    public static final int AMBA_SETTINGS_DAY_NIGHT = 0x801;
    public static final int AMBA_SETTINGS_LED = 0x802;
    public static final int AMBA_SETTINGS_GREEN_LED = 0x803;
    public static final int AMBA_SETTINGS_SENSITIVITY = 0x804;
    public static final int AMBA_SETTINGS_ALTITUDE = 0x80A;
    public static final int AMBA_SETTINGS_CLOCK = 0x80B;
    public static final int AMBA_SETTINGS_LENS_MODE = 0x819;
    public static final int AMBA_SETTINGS_SHORTCUTS_BRIGHTNESS = 0x80E;
    public static final int AMBA_SETTINGS_SHORTCUTS_DAY_NIGHT = 0x80F;
    public static final int AMBA_SETTINGS_DATE_FORMAT = 0x811;
    public static final int AMBA_SETTINGS_TIME_FORMAT = 0x812;
    public static final int AMBA_SETUP_BINOX_BROADCAST_LRF = 0x8AD;
    public static final int AMBA_SET_PROFILE = 0x899;
    public static final int AMBA_SET_PROFILE_NAME = 0x89C;
    public static final int AMBA_SET_ACTIVE_PROFILE = 0x89B;
    public static final int AMBA_ADJ_RETICLE_ON = 0x830;
    public static final int AMBA_ADJ_RETICLE_OFF = 0x831;
    public static final int AMBA_SETTINGS_RETICLE = 0x806;
    public static final int AMBA_SETTINGS_SPEEDOMETER = 0x809;
    public static final int AMBA_SETTINGS_ZOOM_MODE = 0x817;
    public static final int AMBA_BALLISTIC_SEND_DATA = 0x818;
    public static final int AMBA_GET_RETICLE_POSITION = 0x829;
    public static final int AMBA_SET_RETICLE_XY = 0x884;
    public static final int AMBA_SETTINGS_IR_LED_BRIGHTNES = 0x833;
    public static final int AMBA_SETTINGS_VIDEO_QUALITY = 0x840;
    public static final int AMBA_SETTINGS_TIMED_COUNT = 0x841;
    public static final int AMBA_SETTINGS_TIME_LAPSE_FRAME_INTERVAL = 0x842;
    public static final int AMBA_SETTINGS_PHOTO_MODE = 0x844;
    public static final int AMBA_SETTINGS_TIMED = 0x845;
    public static final int AMBA_SETTINGS_MICROPHONE = 0x846;
    public static final int AMBA_SETTINGS_VIDEO_MODE = 0x890;
    public static final int AMBA_SETTINGS_ON_OFF_WIFI = 0x882;
    public static final int AMBA_SETTINGS_GPX = 0x843;
    public static final int AMBA_BALLISTIC_SWITCH = 0x832;
    public static final int AMBA_GET_SHOT_COUNT = 0x912;
    public static final int AMBA_SETTINGS_THERMAL_NUC = 0x8A7;
    public static final int AMBA_SETTINGS_THERMAL_EXPOSURE =0x8A6;
    public static final int AMBA_SETTINGS_THERMAL_PROFILES = 0x8A5;
    public static final int AMBA_SETTINGS_THERMAL_CONTRAST = 0x8A2;
    public static final int AMBA_SETTINGS_THERMAL_PALETTE = 0x8A3;
    public static final int AMBA_SETUP_BINOX_MIL_DOT_STATUS = 0x915;
    public static final int AMBA_SETUP_MIL_DOT_UNITS = 0x913;
    public static final int AMBA_SETUP_MIL_DOT_INTERVAL = 0x914;
    public static final int AMBA_SET_ENVIRONMENTAL = 0x89D;
    public static final String PARAM_ENVIRONMENT = "menu_environmental";
    public static final int AMBA_SETTINGS_SMART_TRIGGER_SCREEN = 0x1F40;
    public static final int AMBA_SETTINGS_UNITS = 0x881;
    public static final int AMBA_SETTINGS_SETUP_GPS = 0x880;
    public static final int AMBA_SETTINGS_LANGUAGE = 0x89F ;
    public static final int AMBA_SETTINGS_CLOCK_SOURCE = 0x813;
    public static final int AMBA_SETTINGS_TIME_ZONE = 0x896;
    public static final int AMBA_SETTINGS_SLEEP_DELAY = 0x897;
    public static final int AMBA_SETTINGS_THERMAL_CONTRAST_OBSIDIAN2 = 0x8A4;
    public static final int AMBA_SETTINGS_SLEEP_TIME = 0x89E;
    public static final int AMBA_DEVICE_OFF = 0x8FD;
    public static final int AMBA_REBOOT = 0x8FE;
    public static final int AMBA_SETTINGS_WIFI_PASSWORD = 0x895;
    public static final int AMBA_SETTINGS_WIFI_SSID = 0x894;
    public static final String TYPE_APP_STATUS = "app_status";
    public static final int AMBA_STATUS_SD_CARD = 0x885;
    public static final int AMBA_SETTINGS_RECOIL_VIDEO_REC_BEFORE_SHOT = 0x891;
    public static final int AMBA_SETTINGS_RECOIL_VIDEO_REC_AFTER_SHOT = 0x892;
    public static final String PARAM_VF_NONE_FORCE = "none_force";
    public static final String TYPE_VF_STOP = "vf_stop";
    public static final String TYPE_VF_START = "vf_start";
    public static final String TYPE_VF_STREAM_TYPE = "stream_type";
    public static final String TYPE_VF_STREAM_WHILE_RECORD = "stream_while_record";
    public static final String TYPE_CAMERA_CLOCK = "camera_clock";

    public static final int AMBA_SETUP_REMOTE_KB_POSITION = 0x8AC;

    public static final int AMBA_SETUP_LRF_PREVIEW = 0x8AF;

    public static final int AMBA_SETTINGS_DATE_SCREEN = 0x2328;
    public static final int AMBA_SETUP_THERMAL_METERING = 0x8A9;
    public static final int AMBA_SETUP_THERMAL_SENSITIVITY = 0x8A8;
    public static final int AMBA_SETUP_THERMAL_NUC_MODE = 0x8AA;



    /**
     * Shortcut that passes null param and type. The default branch then sends only token and
     * msg_id, and a settings-menu request falls back to "menu". AMBA_PUT_FILE cannot be built this
     * way, because new File(null) throws a NullPointerException.
     */
    public static String getAmbaJSON(int msg_id) throws JSONException {
        return getAmbaJSON(msg_id, null, null);
    }

    /**
     * Sent in place of a session token for device-info requests, so those requests do not depend
     * on SessionControl's token.
     */
    private static final int RVAL_OUT_OF_SESSION = 0xAAAA;
    private static final String PARAM_RESTORE_SETTINGS_START = "start";
    private static final int AMBA_RESTORE_SETTINGS = 0x820;
    private static final int AMBA_SETTINGS_COMPASS = 0x808;


    /**
     * Builds a fresh JSONObject on each call and returns its text. Example: AMBA_SET_RETICLE_XY
     * (0x884, decimal 2180) with param "3_-2" and a null type gives token, msg_id 2180 and param
     * "3_-2", with no type key. Only the default branch reads type; the special branches ignore
     * it.
     */
    public static String  getAmbaJSON(int msg_id, String param, String type) throws JSONException {

        JSONObject json_request = new JSONObject();

        switch(msg_id) {

            // No param at all: device info carries only the fixed token and the id.
            case AMBA_GET_DEVICE_INFO:
                JSONParser.AddToRequest(json_request, "token", RVAL_OUT_OF_SESSION);
                JSONParser.AddToRequest(json_request, "msg_id", AMBA_GET_DEVICE_INFO);
                break;

            case AMBA_START_SESSION:
                //No Token
                JSONParser.AddToRequest(json_request, "token", 0);
                JSONParser.AddToRequest(json_request, "msg_id", AMBA_START_SESSION);
                Log.i(".MessageID", "JSON request : "+json_request.toString());
                break;

            case AMBA_STOP_SESSION:

                // Unlike start, stop carries the current session token.
                JSONParser.AddToRequest(json_request, "token", SessionControl.getSessionToken());
                JSONParser.AddToRequest(json_request, "msg_id", AMBA_STOP_SESSION);
                Log.i(".MessageID", "JSON request : "+json_request.toString());
                break;

            case AMBA_GET_ALL_SETTINGS_MENU:
                JSONParser.AddToRequest(json_request, "token", SessionControl.getSessionToken());
                JSONParser.AddToRequest(json_request, "msg_id", AMBA_GET_ALL_SETTINGS_MENU);
                Log.w(".MessageID", "----------------------param:"+param);
                // Only null selects the default menu. An empty string is sent as an empty param,
                // whereas the default branch drops empty values.
                if(param == null){
                    JSONParser.AddToRequest(json_request, AMBA_PARAMETER_KEY, PARAM_MENU_SETTINGS);
                }
                else{
                    JSONParser.AddToRequest(json_request, AMBA_PARAMETER_KEY, param);
                }
                break;

            case AMBA_PUT_FILE:

                // param is a local path and must be non-null. Only its last name segment is kept,
                // so "/sdcard/fw/update.bin" becomes "/tmp/fuse_d/DCIM/update.bin" as the param
                // value.
                String baseName = new File(param).getName();

                Log.w(".MessageID", "file name " +baseName);
                JSONParser.AddToRequest(json_request, "token", SessionControl.getSessionToken());
                JSONParser.AddToRequest(json_request, "msg_id", AMBA_PUT_FILE);
                JSONParser.AddToRequest(json_request, AMBA_PARAMETER_KEY,
                        "/tmp/fuse_d/DCIM/" + baseName);

                    // Size and checksum are both read from the full local path, not from the
                    // rewritten one.
                    JSONParser.AddToRequest(json_request, "size",
                            DeviceNetwork.getFileSize(param));

                // If hashing throws either of the caught exceptions, the md5sum key is left out
                // and the request is still returned with its other fields.
                try {
                    JSONParser.AddToRequest(json_request, "md5sum",
                            DeviceNetwork.md5OfFile(param));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // The offset is always 0 in requests built here.
                JSONParser.AddToRequest(json_request, "offset", 0);

                Log.i(".MessageID", "JSON request : "+json_request.toString());

                break;


            default:
                JSONParser.AddToRequest(json_request, "token", SessionControl.getSessionToken());
                JSONParser.AddToRequest(json_request, "msg_id", msg_id);

                // Null and empty values are skipped alike for both param and type, so each key is
                // either absent or non-empty.
                if((param != null) && (!param.isEmpty()))
                     JSONParser.AddToRequest(json_request, AMBA_PARAMETER_KEY, param);

                if((type != null) && (!type.isEmpty()))
                    JSONParser.AddToRequest(json_request, "type", type);

                Log.i(".MessageID", "JSON request (default): "+json_request.toString());
        }

       return json_request.toString();
    }
}
