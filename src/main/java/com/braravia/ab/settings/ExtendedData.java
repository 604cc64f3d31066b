/*
 * Holds extended capture and power settings with built-in defaults and overwrites them from a
 * device JSON reply. The settings are RAV mode, before/after shot values, sleep mode and time, and
 * a broadcast value. The reply is stored by the constructor or setStringToParse and is applied
 * only when readSettings runs. Keys missing from the reply keep their current values.
 */
package com.braravia.ab.settings;

public class ExtendedData {
    private ItemStates.OnOffState ravMode = ItemStates.OnOffState.OFF;
    private String beforeShotValue = "5";
    private String afterShotValue = "5";
    private String sleepModeValue = "on";
    private String sleepTimeValue = "1";
    private String binoxBroadcast = "off";
    private String jsonString;

    public ExtendedData(){

    }

    ExtendedData(String string){
        jsonString = string;
    }

    void setStringToParse(String string){
        jsonString = string;
    }

    public ItemStates.OnOffState getRavMode(){
        return ravMode;
    }

    public String getBeforeShotValue() {
        return beforeShotValue;
    }

    public String getAfterShotValue() {
        return afterShotValue;
    }

    public String getSleepModeValue() {
        return sleepModeValue;
    }

    public String getSleepTimeValue() {
        return sleepTimeValue;
    }

    public String getBinoxBroadcastValue() {
        return binoxBroadcast;
    }

    private void setRavMode(ItemStates.OnOffState ravMode) {
        this.ravMode = ravMode;
    }

    private void setBeforeShotValue(String beforeShotValue) {
        this.beforeShotValue = beforeShotValue;
    }

    private void setAfterShotValue(String afterShotValue) {
        this.afterShotValue = afterShotValue;
    }

    private void setSleepModeValue(String value){
        this.sleepModeValue = value;
    }

    private void setSleepTimeValue(String value){
        this.sleepTimeValue = value;
    }

    private void setBinoxBroadcast(String value){
        this.binoxBroadcast = value;
    }

    /**
     * Each readSettings(key) call parses the whole JSON string again, so every key here is parsed
     * twice, once to test for emptiness and once to take the value.
     */
    void readSettings(){
        Parser mParser = new Parser(jsonString);

        if(!mParser.readSettings(Parser.settings_video_md_key).isEmpty()){
            // Any video_md value containing "norm", such as "normal" or "norm", turns RAV off; any
            // other non-empty value, such as "rav", turns it on.
            if (mParser.readSettings(Parser.settings_video_md_key).contains("norm")){
                setRavMode(ItemStates.OnOffState.OFF);
            }else{
                setRavMode(ItemStates.OnOffState.ON);
            }
        }

        if(!mParser.readSettings(Parser.settings_before_shot_key).isEmpty()){
            setBeforeShotValue(mParser.readSettings(Parser.settings_before_shot_key));
        }

        if(!mParser.readSettings(Parser.settings_after_shot_key).isEmpty()){
            setAfterShotValue(mParser.readSettings(Parser.settings_after_shot_key));
        }

        // The sleep_delay value is stored in the sleep-mode field, while hiber_time supplies the
        // sleep time.
        if(!mParser.readSettings(Parser.settings_sleep_delay_key).isEmpty()){
            setSleepModeValue(mParser.readSettings(Parser.settings_sleep_delay_key));
        }

        if(!mParser.readSettings(Parser.settings_sleep_time_key).isEmpty()){
            setSleepTimeValue(mParser.readSettings(Parser.settings_sleep_time_key));
        }

        if(!mParser.readSettings(Parser.settings_binox_broadcast_lrf_key).isEmpty()){
            setBinoxBroadcast(mParser.readSettings(Parser.settings_binox_broadcast_lrf_key));
        }
    }
}
