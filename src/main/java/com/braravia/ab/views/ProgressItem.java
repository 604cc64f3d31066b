package com.braravia.ab.views;

/**
 * Data model class for a single progress item
 */

public class ProgressItem {
    /**
     * Share of the whole bar taken by this item.
     */
    public float progressItemPercentage;
    public int color;
}
