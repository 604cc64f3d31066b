/*
 * Supplies a FancyCoverFlow with drawables from an array passed in by the caller. Each item is an
 * ImageView created at 300 by 400 with CENTER_INSIDE scaling.
 */
package com.braravia.ab.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

public class FancyCoverFlowUniversalAdapter extends FancyCoverFlowAdapter {

    /**
     * The caller's array is kept, not copied, so later changes to it show on the next bind. It
     * must not be null, since getCount reads its length.
     */
    private int[] images;

    public FancyCoverFlowUniversalAdapter(int[] images) {
        this.images = images;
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
        return i;
    }

    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        ImageView imageView;

        // Reused views keep their 300 by 400 size and only get the new image.
        if (reuseableView != null) {
            imageView = (ImageView) reuseableView;
        } else {
            imageView = new ImageView(viewGroup.getContext());

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
             imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(300, 400));
        }

        imageView.setImageResource(getItem(i));


        return imageView;
    }
}
