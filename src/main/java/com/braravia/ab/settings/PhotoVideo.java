/*
 * Holds the photo and video capture settings shown in the menus, starting from fixed defaults and
 * overwriting them from a device JSON reply. The reply is stored by the constructor or
 * setStringToParse and applied only when readSettings runs. That method reads each key through
 * Parser's "param" lookup and leaves fields whose key is absent unchanged. Getters are public and
 * setters private, so after construction readSettings is the only path by which these values
 * change.
 */
package com.braravia.ab.settings;

public class PhotoVideo {
    /**
     * The initial strings equal Parser's default_ constants ("single", "normal", "1080p 30fps",
     * "ext"), and the counts and delay start at 2.
     */
    private String photoMode = "single";
    private int burstCount = 2;
    private ItemStates.OnOffState microphone = ItemStates.OnOffState.OFF;
    private String videoMode = "normal";
    private String videoQuality = "1080p 30fps";
    private String widgetsMode = "ext";
    private ItemStates.OnOffState timed = ItemStates.OnOffState.OFF;
    private int timedNumberOfShots = 2;
    private int timedDelay = 2;
    private ItemStates.OnOffState geoTagRecord = ItemStates.OnOffState.OFF;
    private String jsonString;

    public PhotoVideo(){

    }

    PhotoVideo(String string){
        jsonString = string;
    }

    void setStringToParse(String string){
        jsonString = string;
    }

    public String getVideoMode() {
        return videoMode;
    }

    public String getPhotoMode(){return photoMode;}

    public int getBurstCount(){return burstCount;}

    public ItemStates.OnOffState getMicrophone(){return microphone;}

    public ItemStates.OnOffState getTimed() {
        return timed;
    }

    public ItemStates.OnOffState getGeoTagRecord() {
        return geoTagRecord;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public int getTimedNumberOfShots() {
        return timedNumberOfShots;
    }

    public int getTimedDelay() {
        return timedDelay;
    }

    public String getWidgetsMode () {
        return widgetsMode;
    }

    private void setMicrophone(ItemStates.OnOffState microphone) {
        this.microphone = microphone;
    }

    private void setPhotoMode(String photoMode) {this.photoMode = photoMode;}

    private void setVideoMode(String videoMode) {
        this.videoMode = videoMode;
    }

    private void setWidgetsMode(String widgetsMode) {
        this.widgetsMode = widgetsMode;
    }

    private void setTimed(ItemStates.OnOffState timed) {
        this.timed = timed;
    }

    private void setGeoTagRecord(ItemStates.OnOffState geoTagRecord) {
        this.geoTagRecord = geoTagRecord;
    }

    private void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }

    private void setBurstCount(int count){
        this.burstCount = count;
    }

    private void setTimedNumberOfShots(int timedNumberOfShots) {
        this.timedNumberOfShots = timedNumberOfShots;
    }

    private void setTimedDelay(int timedDelay) {
        this.timedDelay = timedDelay;
    }

    /**
     * Each key is parsed twice, once for the emptiness test and once for the value, and each call
     * parses the full JSON text again.
     */
    public void readSettings(){
        Parser mParser = new Parser(jsonString);

        // The cap_single_burst value becomes photoMode as given, while its shot count comes from a
        // separate key.
        if(!mParser.readSettings(Parser.settings_burst_mode_key).isEmpty()){
            setPhotoMode(mParser.readSettings(Parser.settings_burst_mode_key));
        }

        if(!mParser.readSettings(Parser.capture_single_burst_shotnum_key).isEmpty()){
            // Integer.parseInt needs plain integer text: "3" gives 3, but "3 shots" throws
            // NumberFormatException. It is not caught here, so the fields after this one keep
            // their old values.
            setBurstCount(Integer.parseInt(mParser.readSettings(Parser.capture_single_burst_shotnum_key)));
        }

        if(!mParser.readSettings(Parser.capture_microphone_key).isEmpty()){
            // Only the exact text "off" maps to OFF; any other non-empty value, such as "on" or
            // "OFF", maps to ON. Timed and geotag below follow the same rule.
            if(mParser.readSettings(Parser.capture_microphone_key).equals("off")){
                setMicrophone(ItemStates.OnOffState.OFF);
            }else {
                setMicrophone(ItemStates.OnOffState.ON);
            }
        }
        if(!mParser.readSettings(Parser.capture_mode_resolution_key).isEmpty()){
            setVideoQuality(mParser.readSettings(Parser.capture_mode_resolution_key));
        }

        if(!mParser.readSettings(Parser.capture_mode_timed_key).isEmpty()){
            if(mParser.readSettings(Parser.capture_mode_timed_key).equals("off")){
                setTimed(ItemStates.OnOffState.OFF);
            }else {
                setTimed(ItemStates.OnOffState.ON);
            }
        }

        // Shot count and delay feed the time-lapse menu rows, and both go through parseInt with
        // the same failure behaviour as the burst count.
        if(!mParser.readSettings(Parser.capture_mode_timed_shotnum_key).isEmpty()){
            setTimedNumberOfShots(Integer.parseInt(mParser.readSettings(Parser.capture_mode_timed_shotnum_key)));
        }

        if(!mParser.readSettings(Parser.capture_mode_timed_delay_key).isEmpty()){
            setTimedDelay(Integer.parseInt(mParser.readSettings(Parser.capture_mode_timed_delay_key)));
        }

        if(!mParser.readSettings(Parser.capture_geotag_key).isEmpty()){
            if(mParser.readSettings(Parser.capture_geotag_key).equals("off")){
                setGeoTagRecord(ItemStates.OnOffState.OFF);
            }else {
                setGeoTagRecord(ItemStates.OnOffState.ON);
            }
        }

        // video_md is the same key ExtendedData reads for RAV mode; here the raw text is kept as
        // given, for example "normal".
        if(!mParser.readSettings(Parser.settings_video_mode_key).isEmpty()){
            setVideoMode(mParser.readSettings(Parser.settings_video_mode_key));
        }

        // The widgets key resolves to "widg_disp" through Parser.checkString.
        if(!mParser.readSettings(Parser.settings_display_widgets_key).isEmpty()){
            setWidgetsMode(mParser.readSettings(Parser.settings_display_widgets_key));
        }

    }
}
