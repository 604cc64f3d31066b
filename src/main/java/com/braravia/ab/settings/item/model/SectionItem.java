/*
 * A header row in the settings list, holding a fixed title and icon id plus a changeable vision
 * mode; it answers true only to isSection.
 */
package com.braravia.ab.settings.item.model;

public class SectionItem implements Item {
    private final String title;
    private final int iconId;
    /**
     * Stays 0 until setVisionMode is called.
     */
    private int visionMode;


    public SectionItem(String title, int iconId) {
        this.title = title;
        this.iconId = iconId;
    }

    /**
     * Without an icon argument the icon id is 0.
     */
    public SectionItem(String title) {
        this.title = title;
        this.iconId = 0;
    }

    public String getTitle() {
        return title;
    }

    public int getIconId() {
        return iconId;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    public SectionItem setVisionMode(int mode) {
        visionMode = mode;
        return this;
    }

    @Override
    public boolean isSubMenu() {
        return false;
    }

    public int getVisionMode() {
        return visionMode;
    }
}
