package com.braravia.ab.banner.model;

/**
 * One slider item: an image (a drawable id), how to load it, and either a title (radar items) or a
 * phone number (phone banners).
 */
public class BannerModel {

    /**
     * True: the image is a still bitmap; false: an animated GIF.
     */
    private final boolean stillImage;
    private final int imageResId;
    /**
     * Radar items show a title; phone banners show a phone number instead.
     */
    private final boolean radar;
    /**
     * String resource id, not text.
     */
    private final int title;
    private final CharSequence phoneNumber;

    /**
     * title is a string resource id, not text. The radar items built in BannerView pass null for
     * phoneNumber.
     */
    public BannerModel(boolean stillImage, int imageResId, boolean radar, int title, CharSequence phoneNumber) {
        this.stillImage = stillImage;
        this.imageResId = imageResId;
        this.radar = radar;
        this.title = title;
        this.phoneNumber = phoneNumber;
    }

    public boolean isStillImage() {
        return stillImage;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean getRadar() {
        return radar;
    }

    public int getTitle() {
        return title;
    }

    public CharSequence getPhoneNumber() {
        return phoneNumber;
    }
}
