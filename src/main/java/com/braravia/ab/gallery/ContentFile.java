package com.braravia.ab.gallery;

import java.util.Date;

/**
 * One entry of the device's media listing: its name, and for videos the frame rate and the
 * duration.
 */
public class ContentFile {

    /**
     * The file name as the listing key; setFullName is the only field that can change after
     * construction.
     */
    private String fullName;
    /**
     * Duration in seconds; 0 for photos or when the listing gives none.
     */
    private int duration;
    /**
     * Frames per second; 0 for photos or when the listing gives none.
     */
    private int fps;
    /**
     * Date the file was written on the device; null when the listing gives none.
     */
    private Date dateTime;

    /**
     * duration comes before fps here, which is the reverse of their order in the listing text.
     */
    public ContentFile(String fullName, int duration, int fps, Date dateTime) {
        this.fullName = fullName;
        this.duration = duration;
        this.fps = fps;
        this.dateTime = dateTime;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getDuration() {
        return duration;
    }

    public int getFps() {
        return fps;
    }

    public Date getDateTime() {
        return dateTime;
    }
}
