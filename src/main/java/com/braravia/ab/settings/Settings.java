/*
 * Holds one device's setup values, each starting at a default and then overwritten from the JSON
 * text kept in jsonString. The text comes from the constructor or setStringToParse. readSettings
 * and readModelFirmware each wrap it in a new Parser and look up fixed keys. A field is replaced
 * only when its key yields a non-empty value, so missing keys keep the current value. The two read
 * methods cover different keys, so running both on one instance, even over different strings,
 * merges their results.
 */
package com.braravia.ab.settings;

import android.util.Log;

public class Settings {
    private final static String TAG = ".Settings";
    /**
     * The default comes from Parser and stays until a non-empty setup_source_df_cf value is read.
     */
    private String dateClockSource = Parser.default_date_clock_source;
    private String zoomMode = "standard";
    private String newLensMode = "none";
    private String dateFormat = "yyyy-mm-dd";
    /**
     * OFF means 12-hour and ON means 24-hour, matching timeFormatValue once setup_clock_format has
     * been read; until then both keep their initial values.
     */
    private ItemStates.OnOffState timeFormat = ItemStates.OnOffState.OFF;
    private String timeFormatValue = "";
    /**
     * Stored unsigned, as received; getTimeZoneValue adds the plus sign when it is read.
     */
    private String timeZoneValue = "0";
    private String unitsFormat = "standard";
    private ItemStates.OnOffState gps = ItemStates.OnOffState.OFF;
    /**
     * Fields with no initializer stay null until their key is read with a non-empty value.
     */
    private String language;
    private String remoteKeyboardPosition;
    private String model;
    private String fwVersion;
    private String wiFiSSID;
    private ItemStates.OnOffState disableBC = ItemStates.OnOffState.OFF;
    private ItemStates.OnOffState binoxBroadcast = ItemStates.OnOffState.OFF;
    private String binoxLrfPrw;
    private String milDotUnits;
    private String milDotInterval;
    private ItemStates.OnOffState binoxMilDotStatus = ItemStates.OnOffState.OFF;
    /**
     * Raw JSON that both read methods parse. Replacing it does not clear fields that were already
     * filled from an earlier string.
     */
    private String jsonString;

    /**
     * Leaves jsonString null, so a string must be supplied through setStringToParse before either
     * read method has anything to parse.
     */
    public Settings() {}

    public Settings(String s) {this.jsonString = s;}

    void setStringToParse(String s) {this.jsonString = s;}

    public String getDateClockSource() {return dateClockSource;}

    public String getDateFormat() {return dateFormat;}

    public String getTimeFormatValue() {return timeFormatValue;}

    /**
     * Adds an explicit sign only to positive values: "3" gives "+3", while "-2" and "0" come back
     * unchanged. A value that is not an integer, such as "abc", is logged and reported as "0", and
     * the stored field keeps its old value.
     */
    public String getTimeZoneValue() {
        String signedTimeZone = "";
        try {
            int timeZoneOffset = Integer.parseInt(timeZoneValue);
            if(timeZoneOffset > 0) {
                signedTimeZone = "+";
                signedTimeZone = signedTimeZone + timeZoneValue;
            } else {
                signedTimeZone = timeZoneValue;
            }
        } catch (NumberFormatException nfe) {
            signedTimeZone = "0";
            nfe.printStackTrace();
            Log.e(TAG, "timeZoneValue " + timeZoneValue + " is not a number! Set to 0 value");
        }
        return signedTimeZone;
    }

    public ItemStates.OnOffState getTimeFormat() {return timeFormat;}

    public String getUnitsFormat() {return unitsFormat;}

    public String getZoomMode() {return zoomMode;}

    public String getNewLensMode() {return newLensMode;}

    public ItemStates.OnOffState getGPS() {return gps;}

    public String getLanguage() {return language;}

    public String getRemoteKb() {return remoteKeyboardPosition;}

    public String getModel() {return model;}

    public String getFwVersion() {return fwVersion;}

    public String getWiFiSSID() {return wiFiSSID;}

    public ItemStates.OnOffState getDisableBC() {return disableBC;}

    public ItemStates.OnOffState getBinoxBroadcast() {return binoxBroadcast;}

    public String getBinoxLrfPrw() {return binoxLrfPrw;}

    public String getMilDotUnits() {return milDotUnits;}

    public String getMilDotInterval() {return milDotInterval;}

    public ItemStates.OnOffState getBinoxMilDotStatus() {return binoxMilDotStatus;}

    private void setDateClockSource(String s) {dateClockSource = s;}

    private void setDateFormat(String s) {dateFormat = s;}

    private void setTimeFormat(ItemStates.OnOffState s) {timeFormat = s;}

    private void setTimeFormatValue(String s) {timeFormatValue = s;}

    private void setTimeZoneValue(String s) {
        timeZoneValue = s;
    }

    private void setUnitsFormat(String s) {unitsFormat = s;}

    private void setZoomMode(String s) {zoomMode = s;}

    private void setNewLensMode(String s) {newLensMode = s;}

    private void setGPS(ItemStates.OnOffState s) {gps = s;}

    /**
     * The only setter open outside the class, so language can also be set directly; the next
     * readSettings that finds a non-empty lang overwrites it.
     */
    public void setLanguage(String s) {language = s;}

    private void setRemoteKb(String s) {remoteKeyboardPosition = s;}

    private void setModel(String s) {model = s;}

    private void setFwVersion(String s) {fwVersion = s;}

    private void setWiFiSSID(String s) {wiFiSSID = s;}

    private void setDisableBC(ItemStates.OnOffState s) {disableBC = s;}

    private void setBinoxBroadcast(ItemStates.OnOffState s) {binoxBroadcast = s;}

    private void setBinoxLrfPrw(String s) {binoxLrfPrw = s;}

    private void setMilDotUnits(String s) {milDotUnits = s;}

    private void setMilDotInterval(String s) {milDotInterval = s;}

    private void setBinoxMilDotStatus(ItemStates.OnOffState s) {binoxMilDotStatus = s;}


    /**
     * Reads only the identity keys (type, fw_ver, ssid, disable_bc) and leaves every other field
     * as it is. SettingsData.setModelFirmware calls it on the same instance that readSettings
     * uses.
     */
    void readModelFirmware() {
        Parser p = new Parser(jsonString);
        String key;
        // SETUP Model, fw, ssid etc
        key = "type";
        // Each key is looked up twice, once to test for an empty value and once to store it; an
        // empty result leaves the field unchanged.
        if (!p.readSettings(key).isEmpty()) {
            setModel(p.readSettings(key));
        }
        key = "fw_ver";
        if (!p.readSettings(key).isEmpty()) {
            setFwVersion(p.readSettings(key));
        }
        key = "ssid";
        if (!p.readSettings(key).isEmpty()) {
            setWiFiSSID(p.readSettings(key));
        }
        key = "disable_bc";
        if (!p.readSettings(key).isEmpty()) {
            String val = p.readSettings(key);
            // Only the exact string "off" gives OFF; any other non-empty value, including "OFF",
            // turns it ON.
            if (val.equals("off")) setDisableBC(ItemStates.OnOffState.OFF);
            else setDisableBC(ItemStates.OnOffState.ON);
        }
    }

    /**
     * Applies every general and binocular key found in jsonString. A key that is absent or empty
     * keeps the field's current value, so repeated calls over partial strings build up state.
     */
    public void readSettings() {
        Parser p = new Parser(jsonString);
        String key;
        // SETUP GET
        key = "max_zoom";
        if (!p.readSettings(key).isEmpty()) {
            setZoomMode(p.readSettings(key));
        }
        key = "lens";
        if (!p.readSettings(key).isEmpty()) {
            setNewLensMode(p.readSettings(key));
        }
        key = "setup_source_df_cf";
        if (!p.readSettings(key).isEmpty()) {
            setDateClockSource(p.readSettings(key));
        }
        key = "setup_date_format";
        if (!p.readSettings(key).isEmpty()) {
            setDateFormat(p.readSettings(key));
        }
        key = "setup_clock_format"; // 24h or 12h
        if (!p.readSettings(key).isEmpty()) {
            String val = p.readSettings(key);
            // "12h" selects OFF; any other non-empty value is treated as 24-hour, so the enum and
            // the text value always change together.
            if (val.equals("12h")) {
                setTimeFormat(ItemStates.OnOffState.OFF);
                setTimeFormatValue("12h");
            } else {
                setTimeFormat(ItemStates.OnOffState.ON);
                setTimeFormatValue("24h");
            }
        }
        key = "tzone";
        if (!p.readSettings(key).isEmpty()) {
            setTimeZoneValue(p.readSettings(key));
        }
        key = "setup_units";
        if (!p.readSettings(key).isEmpty()) {
            setUnitsFormat(p.readSettings(key));
        }
        key = "wifigps_gps";
        if (!p.readSettings(key).isEmpty()) {
            String val = p.readSettings(key);
            // Same rule as the other on/off keys: only "off" disables GPS, and anything else
            // non-empty enables it.
            if (val.equals("off")) setGPS(ItemStates.OnOffState.OFF);
            else setGPS(ItemStates.OnOffState.ON);
        }
        key = "lang";
        if (!p.readSettings(key).isEmpty()) {
            setLanguage(p.readSettings(key));
        }
        key = "rkb_orient";
        if (!p.readSettings(key).isEmpty()) {
            setRemoteKb(p.readSettings(key));
        }
        // Binocular specific settings
        key = "binox_broadcast"; //broadcast off/on
        // The binocular keys follow the same pattern; for broadcast and mil-dot status, only "off"
        // maps to OFF.
        if (!p.readSettings(key).isEmpty()) {
            String val = p.readSettings(key);
            if (val.equals("off")) setBinoxBroadcast(ItemStates.OnOffState.OFF);
            else setBinoxBroadcast(ItemStates.OnOffState.ON);
        }

        key = "binox_lrf_prw";
        if (!p.readSettings(key).isEmpty()) {
            setBinoxLrfPrw(p.readSettings(key));
        }

        key = "mil_dot_status"; //mil_dot_status off/on
        if (!p.readSettings(key).isEmpty()) {
            String val = p.readSettings(key);
            if (val.equals("off")) setBinoxMilDotStatus(ItemStates.OnOffState.OFF);
            else setBinoxMilDotStatus(ItemStates.OnOffState.ON);
        }

        key = "mil_dot_units";
        if (!p.readSettings(key).isEmpty()) {
            setMilDotUnits(p.readSettings(key));
        }

        key = "mil_dot_interval"; //Mil Dot Interval
        if (!p.readSettings(key).isEmpty()) {
            setMilDotInterval(p.readSettings(key));
        }
    }
}
