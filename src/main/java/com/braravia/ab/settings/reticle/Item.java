/*
 * Pairs a reticle bitmap with a selected flag; both can be replaced after construction.
 */
package com.braravia.ab.settings.reticle;

import android.graphics.Bitmap;

/**
 * TO work with reticle items.
 */
public class Item {
    /**
     * Holds the bitmap reference passed in; the bitmap itself is not copied.
     */
    private Bitmap reticleImage;
    private boolean selected;

    public Item(Bitmap image, boolean selected) {
        super();
        this.reticleImage = image;
        this.selected = selected;
    }

    public Bitmap getImage() {
        return reticleImage;
    }

    public void setImage(Bitmap reticleImage) {
        this.reticleImage = reticleImage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
