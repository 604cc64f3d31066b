/*
 * Groups the settings objects for each section of one device and refreshes them from JSON strings.
 * A String setter reuses the section's existing object by swapping in the new string, or creates
 * the object on first use, and then parses it at once. Parsing only overwrites keys that are
 * present with non-empty values, so earlier values survive a partial update. Object setters just
 * replace the reference without parsing, and each getter returns null until its section has been
 * set.
 */
package com.braravia.ab.settings;

public class SettingsData {
    private NightThermalVision nightVision;
    private NightThermalVision thermalVision;
    private NightThermalVision display;
    private PhotoVideo photoVideo;
    private Settings settings;
    private ExtendedData extended;

    public NightThermalVision getNightVision() {
        return this.nightVision;
    }

    public NightThermalVision getThermalVision() {
        return this.thermalVision;
    }

    public NightThermalVision getDisplay() {
        return this.display;
    }

    public PhotoVideo getPhotoVideo() {
        return this.photoVideo;
    }

    public Settings getSettings() {
        return this.settings;
    }

    public ExtendedData getExtended() {
        return this.extended;
    }

    public void setNightVision(NightThermalVision n) {
        this.nightVision = n;
    }

    /**
     * Because the existing object is reused, a reference obtained earlier from getNightVision sees
     * the newly parsed values.
     */
    public void setNightVision(String s) {
        if (this.nightVision != null) {
            this.nightVision.setStringToParse(s);
        } else {
            this.nightVision = new NightThermalVision(s);
        }
        this.nightVision.readSettings();
    }

    public void setDisplay(NightThermalVision d) {
        this.display = d;
    }

    public void setDisplay(String s) {
        if (this.display != null) {
            this.display.setStringToParse(s);
        } else {
            this.display = new NightThermalVision(s);
        }
        this.display.readSettings();
    }

    public void setPhotoVideo(PhotoVideo p) {
        this.photoVideo = p;
    }

    public void setPhotoVideo(String s) {
        if (this.photoVideo != null) {
            this.photoVideo.setStringToParse(s);
        } else {
            this.photoVideo = new PhotoVideo(s);
        }
        this.photoVideo.readSettings();
    }

    public void setSettings(Settings s) {
        this.settings = s;
    }

    /**
     * setSettings and setModelFirmware share one Settings instance, so general settings and
     * model/firmware data accumulate in it whatever the call order.
     */
    public void setSettings(String set) {
        if (settings != null) {
            this.settings.setStringToParse(set);
        } else {
            settings = new Settings(set);
        }
        settings.readSettings();
    }

    public void setModelFirmware(String set) {
        if (settings != null) {
            this.settings.setStringToParse(set);
        } else {
            settings = new Settings(set);
        }
        settings.readModelFirmware();
    }

    public void setExtended(ExtendedData s) {this.extended = s;}

    public void setExtended(String s) {
        if (this.extended != null) {
            this.extended.setStringToParse(s);
        } else {
            this.extended = new ExtendedData(s);
        }
        this.extended.readSettings();
    }

    /**
     * Thermal data uses the same NightThermalVision type as night vision and display, but in its
     * own instance.
     */
    public void setThermal(String thermal) {
        if (thermalVision != null) {
            thermalVision.setStringToParse(thermal);
        } else {
            thermalVision = new NightThermalVision(thermal);
        }
        thermalVision.readSettings();
    }

    public void setThermal(NightThermalVision thermal) {thermalVision = thermal;}

}
