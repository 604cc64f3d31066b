package com.braravia.ab.gallery;

/**
 * Implemented by screens that handle a back navigation themselves.
 */
public interface OnBackPressedListener {
    /**
     * Called on back navigation; the implementing screen decides what going back does.
     */
    void doBack();
}
