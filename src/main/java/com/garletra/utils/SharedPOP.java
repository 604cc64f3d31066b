/*
 * Keeps device state and registration data in the app's default SharedPreferences through static
 * methods, with static fields as the in-memory copy of the device values. loadPrefs reads those
 * values into the fields and savePrefs writes the same fields back under the same keys, so a save
 * without an earlier load stores the defaults 0 and null. Personal data, boolean flags and
 * counters are written straight from arguments rather than through fields. Each method fetches the
 * preferences again from its Context into mStatePrefs, and each write ends with apply(), which
 * updates memory at once and writes to disk in the background.
 */
package com.garletra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class SharedPOP {
	
	/**
	 * Shared and public: loadPrefs overwrites it with the stored value or null, savePrefs writes
	 * it under password_key, and savePersonalData writes its own password argument to that same
	 * key without touching this field.
	 */
	public static String password;
	
    private static final String TAG = ".SharedPOP";

    // used to restore device id
    private static final String deviceId_key = "device_id";
    // used to restore app version
    private static final String version_key = "version";
    // used to restore device password
    private static final String password_key = "password";
    // device registration data
    private static final String reg_date_key = "reg_date";
    // date of device last edit
    private static final String edit_date_key = "edit_date";
    // last device checkpoint for app content
    private static final String checkpoint_date_key = "update_date";
    // last checkpoint detailed activity
    private static final String checkpoint_date_stat_key = "update_stat_date";


    // saving user registration data
    
    private static final String data_store_key = "store";
    /**
     * Keys for the registration values written by savePersonalData; the spellings, such as
     * "adress", are the stored key names, so changing a string would leave values already saved
     * under the old name unread.
     */
    private static final String data_name_key = "name";
    private static final String data_surname_key = "surname";
    private static final String data_email_key = "email";
    private static final String data_country_key = "country";
    private static final String data_state_key = "state";
    private static final String data_city_key = "city";
    private static final String data_adress_key = "adress";
    
    private static final String data_btype_key = "btype";
    private static final String data_altemail_key = "alt_email";
   
    private static final String data_zipcode_key = "zipcode";
    private static final String data_phone_key = "phone";
    
    /**
     * Key of a string flag that loadPrefs reads into isDataTransfered and savePrefs writes back.
     */
    private static final String data_transfer = "data_transfer";
    
    // used to save counters
    
    public static String popStat_session_count_key = "session_count";
    
    /**
     * These statistic key names are public and not final, so code outside this class can both use
     * and reassign them; they are only names, and values are stored through saveScreenCounter.
     */
    public static String popStat_session_average_duration_key = "average_sessiontime";
    
    public static String popStat_session_maximum_duration_key = "max_sessiontime";
    
    public static String popStat_max_video_key = "max_videotime";
    
    public static String popStat_session_datetime_key = "popStat_session_datetime";
    
    // period in hours between statistic sends
    private static final int statHoursPeriod = 12;
    
    // period in hours between update checks
    private static final int updateHoursPeriod = 36;
    
    /**
     * 36 * 60 = 2160, the 36-hour update period expressed in minutes, so it must be compared with
     * elapsed minutes rather than hours or milliseconds.
     */
    public static final int checkUpdatePeriod = updateHoursPeriod*60;
    
    /**
     * 12 * 60 = 720, the 12-hour statistics period in minutes.
     */
    public static final int sendStatPeriod = statHoursPeriod*60;
    
    // keys of per-product usage counters
    
    public static String popStat_night_trek_key = "39";
    
    /**
     * The per-product keys are numeric strings in the same preference file as the named keys, so a
     * new key must not reuse any existing string.
     */
    public static String popStat_night_scout_key = "40";
    
    public static String popStat_night_cougar_key = "41";
    
    public static String popStat_night_spirit_key = "42";
    
    public static String popStat_night_arrow_key = "43";
    
    public static String popStat_NVG7_key = "44";
    
    public static String popStat_NVM14_key = "45";
    
    public static String popStat_NVB3X_key = "46";
    
    public static String popStat_NVB5X_key = "47";
    
    public static String popStat_NVB8X_key = "48";
    
    public static String popStat_PS15_key = "49";
    
    public static String popStat_PS22_key = "50";
    
    public static String popStat_PS40_key = "51";
    
    public static String popStat_Aries_MK_key = "52";
    
    public static String popStat_Mars_key = "53";
    
    public static String popStat_n6015_key = "54";
    
    public static String popStat_NVDM_key = "55";
    
    public static String popStat_viper_key = "56";
    
    public static String popStat_PVS7_key = "57";
    
    public static String popStat_PVS14_key = "58";
    
    /**
     * With these last three taking 38, 37 and 36, the numeric keys cover 36 to 58 with each number
     * used once.
     */
    public static String popStat_odin_key = "38";
    
    public static String popStat_otsx_key = "37";
    
    public static String popStat_thor_key = "36";
    
    // ids, dates 
    private static int deviceId;

    /**
     * Private mirrors of stored values: loadPrefs is the only code here that assigns them, so
     * until it runs they hold 0 or null, and savePrefs writes whatever they hold.
     */
    private static int softVersion;


    /**
     * Dates are kept as the strings that were stored; nothing here parses or checks their format.
     */
    private static String edit_date;
    private static String reg_date;

    private static String isDataTransfered;
    
    //update date
    private static String checkpoint_date;

    //stat date
    private static String checkpoint_date_stat;

    public static int serverVersion;

    /**
     * Reassigned at the start of every method from that call's Context, so no method depends on a
     * value left by an earlier call.
     */
    private static SharedPreferences mStatePrefs;

    public static final String APK_TYPE = "1";

    /**
     * Writes all eight device values in one editor, so they land together on apply(). A null
     * string field makes putString remove that key, so saving before loadPrefs erases the stored
     * dates and password and stores 0 for both ints.
     */
    public static void savePrefs(Context context) {

        mStatePrefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor =  mStatePrefs.edit();
        Log.v(TAG,"Saving preferences..");

        //device updates
        Log.e(TAG, " >>>>>>>>> "+"version_key"+" (save) >>>>>> "+softVersion);
        editor.putInt(version_key, softVersion);

        Log.e(TAG, " >>>>>>>>> "+"deviceId_key"+" (save) >>>>>> "+deviceId);
        editor.putInt(deviceId_key, deviceId);

        // Only the key name is logged here; the password value stays out of the log.
        Log.e(TAG, " >>>>>>>>> "+"password_key"+" (save) >>>>>> ");
        editor.putString(password_key, password);

        Log.e(TAG, " >>>>>>>>> "+"reg_date_key"+" (save) >>>>>> "+reg_date);
        editor.putString(reg_date_key, reg_date);

        Log.e(TAG, " >>>>>>>>> "+"edit_date_key"+" (save) >>>>>> "+edit_date);
        editor.putString(edit_date_key, edit_date);

        Log.e(TAG, " >>>>>>>>> "+"checkpoint_date_key"+" (save) >>>>>> "+checkpoint_date);
        editor.putString(checkpoint_date_key, checkpoint_date);

        Log.e(TAG, " >>>>>>>>> "+"checkpoint_date_stat_key"+" (save) >>>>>> "+checkpoint_date_stat);
        editor.putString(checkpoint_date_stat_key, checkpoint_date_stat);
        
        Log.e(TAG, " >>>>>>>>> "+"data_transfer_key"+" (save) >>>>>> "+isDataTransfered);
        editor.putString(data_transfer, isDataTransfered);

        // Apply the edits!
        editor.apply();

    }

    /**
     * Stores each argument under its registration key in one editor; a null argument removes its
     * key instead of storing null. The password argument shares password_key with savePrefs, so
     * whichever apply() runs last decides the stored password, and the static password field is
     * left unchanged.
     */
    public static void savePersonalData(Context context,
    		String name,
    		String surname,
    		String email,
    		String country,
    		String state,
    		String btype,
    		String save,
    		String apk,
    		String password,
    		String zipcode,
    		String altemail,
    		String store,
    		String city,
    		String adress,
    		String phone
    		){

        mStatePrefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor =  mStatePrefs.edit();
        Log.v(TAG,"Saving preferences 2..");

        //personal data
        Log.e(TAG, " >>>>>>>>> "+"data_name_key"+" (save) >>>>>> ");
        editor.putString(data_name_key, name);

        Log.e(TAG, " >>>>>>>>> "+"data_surname_key"+" (save) >>>>>> ");
        editor.putString(data_surname_key, surname);

        Log.e(TAG, " >>>>>>>>> "+"data_email_key"+" (save) >>>>>> ");
        editor.putString(data_email_key, email);

        Log.e(TAG, " >>>>>>>>> "+"data_country_key"+" (save) >>>>>> ");
        editor.putString(data_country_key, country);

        Log.e(TAG, " >>>>>>>>> "+"data_state_key"+" (save) >>>>>> ");
        editor.putString(data_state_key, state);

        Log.e(TAG, " >>>>>>>>> "+"data_btype_key"+" (save) >>>>>> "+btype);
        editor.putString(data_btype_key, btype);

        Log.e(TAG, " >>>>>>>>> "+"data_apk_key"+" (save) >>>>>> "+apk);
        // Stored under the literal key "apk", which has no constant in this class, so any reader
        // must use the same literal.
        editor.putString("apk", apk);

        Log.e(TAG, " >>>>>>>>> "+"data_password_key"+" (save) >>>>>> ");
        editor.putString(password_key, password);

        Log.e(TAG, " >>>>>>>>> "+"data_zipcode_key"+" (save) >>>>>> ");
        editor.putString(data_zipcode_key, zipcode);

        Log.e(TAG, " >>>>>>>>> "+"data_altemail_key"+" (save) >>>>>> ");
        editor.putString(data_altemail_key, altemail);

        Log.e(TAG, " >>>>>>>>> "+"data_store_key"+" (save) >>>>>> ");
        editor.putString(data_store_key, store);

        Log.e(TAG, " >>>>>>>>> "+"data_city_key"+" (save) >>>>>> ");
        editor.putString(data_city_key, city);

        Log.e(TAG, " >>>>>>>>> "+"data_adress_key"+" (save) >>>>>> ");
        editor.putString(data_adress_key, adress);
        
        Log.e(TAG, " >>>>>>>>> "+"data_phone_key"+" (save) >>>>>> ");
        editor.putString(data_phone_key, phone);

        // Apply the edits!
        editor.apply();

    }

    
    /**
     * Returns the boolean under key, or false when the key is absent, so a missing flag and one
     * saved as false look the same. A key holding an int or float, such as a counter from
     * saveScreenCounter, makes getBoolean throw ClassCastException.
     */
    public static boolean loadKey(Context context,String key){
    	mStatePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Log.v(TAG,"Load preferences..");
        boolean result = false;
        Log.e(TAG, " >>>>>>>>> KEY(load) >>>>>> ");

        result = mStatePrefs.getBoolean(key, false);
    	return result;
    }
    
    /**
     * Counterpart of loadKey; writing a boolean to a key that held another type replaces both the
     * value and its type.
     */
    public static void saveKey(Context context,String key,boolean result){
    	mStatePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor =  mStatePrefs.edit();
        
        Log.e(TAG, " >>>>>>>>> saveKey >>>>>> "+result);
    	editor.putBoolean(key, result);
    	editor.apply();
    }

    /**
     * Reads the eight device values into the static fields, with 0 for absent ints and null for
     * absent strings; it must run before savePrefs for a save to keep the stored values.
     */
    public static void loadPrefs(Context context) {
        mStatePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Log.v(TAG,"Load preferences..");

        //device updates
        softVersion = mStatePrefs.getInt(version_key, 0);
        Log.e(TAG, " >>>>>>>>> "+"softVersion"+"(load)"+" >>>>>> "+softVersion);

        deviceId = mStatePrefs.getInt(deviceId_key, 0);
        Log.e(TAG, " >>>>>>>>> "+"deviceId_key"+"(load)"+" >>>>>> "+deviceId);

        // Overwrites the public password field, so a value set elsewhere is lost unless it was
        // saved first.
        password = mStatePrefs.getString(password_key, null);
        Log.e(TAG, " >>>>>>>>> "+"password_key"+"(load)"+" >>>>>> ");

        reg_date = mStatePrefs.getString(reg_date_key, null);
        Log.e(TAG, " >>>>>>>>> "+"reg_date_key"+"(load)"+" >>>>>> "+reg_date);

        edit_date = mStatePrefs.getString(edit_date_key, null);
        Log.e(TAG, " >>>>>>>>> "+"edit_date_key"+"(load)"+" >>>>>> "+edit_date);

        checkpoint_date = mStatePrefs.getString(checkpoint_date_key, null);
        Log.e(TAG, " >>>>>>>>> "+"content_checkpoint_date_key"+"(load)"+" >>>>>> "+checkpoint_date);

        checkpoint_date_stat = mStatePrefs.getString(checkpoint_date_stat_key, null);
        Log.e(TAG, " >>>>>>>>> "+"checkpoint_date_stat_key"+"(load)"+" >>>>>> "+checkpoint_date_stat);

        isDataTransfered = mStatePrefs.getString(data_transfer, null);
        Log.e(TAG, " >>>>>>>>> "+"isDataTransfered"+"(load)"+" >>>>>> "+isDataTransfered);
    }

    /**
     * Only logs the names of the personal data keys, with no value but the device type's; nothing
     * is kept in fields or returned.
     */
    public static void loadPersonalData(Context context) {

    	mStatePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Log.v(TAG,"Load preferences registration data..");
                
        //personal data
        Log.e(TAG, " >>>>>>>>> "+"data_name_key"+"(load)"+" >>>>>> ");
        Log.e(TAG, " >>>>>>>>> "+"data_surname_key"+"(load)"+" >>>>>> ");
        Log.e(TAG, " >>>>>>>>> "+"data_email_key"+"(load)"+" >>>>>> ");
        Log.e(TAG, " >>>>>>>>> "+"data_altemail_key"+"(load)"+" >>>>>> ");
        Log.e(TAG, " >>>>>>>>> "+"data_phone_key"+"(load)"+" >>>>>> ");
        //company data
        Log.e(TAG, " >>>>>>>>> "+"data_store_key"+"(load)"+" >>>>>> ");
        //address
        Log.e(TAG, " >>>>>>>>> "+"data_country_key"+"(load)"+" >>>>>> ");
        Log.e(TAG, " >>>>>>>>> "+"data_state_key"+"(load)"+" >>>>>> ");
        Log.e(TAG, " >>>>>>>>> "+"data_city_key"+"(load)"+" >>>>>> ");
        Log.e(TAG, " >>>>>>>>> "+"data_adress_key"+"(load)"+" >>>>>> ");
        Log.e(TAG, " >>>>>>>>> "+"data_zipcode_key"+"(load)"+" >>>>>> ");
        //device
        Log.e(TAG, " >>>>>>>>> "+"data_btype_key"+"(load)"+" >>>>>> "+mStatePrefs.getString(data_btype_key, null));
    }

    /**
     * Writes one int under key and skips the write when key is null. A later save of the same key
     * through the float overload changes its stored type, and getInt on it then throws
     * ClassCastException.
     */
    public static void saveScreenCounter(Context context, String key, int value){

        mStatePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor =  mStatePrefs.edit();
        Log.v(TAG,"Saving counters ...");

        if (key!=null){
            editor.putInt(key, value);
            Log.e(TAG, " >>>>>>>>> "+"ScreenCounetrKey"+" (save) >>>>>> "+key+" value >> "+value);
            editor.apply();
        }else {
            Log.v(TAG,"Key is null.. counter not saved");
        }

    }

    /**
     * Same null-key rule as the int overload. A call such as saveScreenCounter(ctx, key, 3) picks
     * the int overload, so a float must be passed explicitly, for example 2.5f.
     */
    public static void saveScreenCounter(Context context, String key, float value){

        mStatePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor =  mStatePrefs.edit();
        Log.v(TAG,"Saving counters ... (float version)");

        if (key!=null){
            editor.putFloat(key, value);
            Log.e(TAG, " >>>>>>>>> "+"ScreenCounetrKey"+" (save) >>>>>> "+key+" value >> "+value);
            editor.apply();
        }else {
            Log.v(TAG,"Key is null.. counter not saved");
        }

    }

    public static void clearCounters(Context context){

    	mStatePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor =  mStatePrefs.edit();
        Log.v(TAG,"Clear counters ... save to 0");

        editor.apply();
    }

    public static void loadScreenCounters(Context context){

    	mStatePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Log.v(TAG,"Load counters..");

        mStatePrefs.toString();
    }
}
