package com.braravia.ab.gallery;

import java.util.Date;

/**
 * One cell of the gallery grid: a photo or video, on the device or on the phone, with its
 * selection state and transfer progress.
 */
public class GridItemData {

    /**
     * A full URL for device files, "file:///..." for phone files.
     */
    private final String contentPath;
    /**
     * Video duration as shown in the cell, e.g. "02:15"; "n/a" for phone files.
     */
    private final String durationTime;
    /**
     * Third constructor argument; every caller passes "0" and nothing reads it.
     */
    private final String third;
    private final int fps;
    private final Date dateTime;
    private final boolean isVideo;
    /**
     * Every cell starts unselected, at 0 percent.
     */
    private boolean checked = false;
    /**
     * Transfer progress of this item, in percent.
     */
    private int progress = 0;

    /**
     * Everything except checked and progress is fixed here; a changed file needs a new item.
     */
    public GridItemData(String contentPath, String durationTime, String third, int fps, Date dateTime, boolean isVideo) {
        this.contentPath = contentPath;
        this.durationTime = durationTime;
        this.third = third;
        this.fps = fps;
        this.dateTime = dateTime;
        this.isVideo = isVideo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getContentPath() {
        return contentPath;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public int getFps() {
        return fps;
    }

    public String getDurationTime() {
        return durationTime;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
