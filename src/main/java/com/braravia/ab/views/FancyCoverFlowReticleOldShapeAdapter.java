/*
 * Supplies a FancyCoverFlow with three fixed reticle drawables, each shown in a square ImageView.
 * getItem returns the drawable resource id for a position. getCoverFlowItem sets that id on a
 * recycled view, or on a new one sized layout_size by layout_size (284 unless the constructor is
 * given another size).
 */
package com.braravia.ab.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.braravia.obsidian4K.R;

public class FancyCoverFlowReticleOldShapeAdapter extends FancyCoverFlowAdapter {

    private int[] images = {R.drawable.reticle_whole_white, R.drawable.reticle_hollow_white, R.drawable.reticle_dot_white};
    /**
     * Side length in pixels of new item views. It is applied only when a view is created, never to
     * reused ones.
     */
    private int layout_size = 284;

    public FancyCoverFlowReticleOldShapeAdapter() {

    }

    public FancyCoverFlowReticleOldShapeAdapter(int size) {
        this.layout_size = size;
    }


    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Integer getItem(int i) {
        return images[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        ImageView imageView;

        // A recycled view is taken to be an ImageView made here and already sized, so only its
        // image is replaced.
        if (reuseableView != null) {
            imageView = (ImageView) reuseableView;
        } else {
            imageView = new ImageView(viewGroup.getContext());

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
             imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(this.layout_size, this.layout_size));
        }

        imageView.setImageResource(getItem(i));


        return imageView;
    }
}
