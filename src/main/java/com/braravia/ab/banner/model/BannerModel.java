package com.braravia.ab.banner.model;

/**
 * One slider item: an image (a drawable id), how to load it, and either a title (radar items) or a
 * phone number (phone banners).
 */
public class BannerModel {

    /**
     * True: the image is a still bitmap; false: an animated GIF.
     */
    private final boolean imageValue;
    private final int imageData;
    private final boolean radar;
    /**
     * String resource id, not text.
     */
    private final int title;
    private final CharSequence phoneNumber;

    public BannerModel(boolean imageValue, int imageData, boolean radar, int title, CharSequence phoneNumber) {
        this.imageValue = imageValue;
        this.imageData = imageData;
        this.radar = radar;
        this.title = title;
        this.phoneNumber = phoneNumber;
    }

    public boolean getImageValue() {
        return imageValue;
    }

    public int getImageData() {
        return imageData;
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
