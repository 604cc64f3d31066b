/*
 * Supplies a FancyCoverFlow with seven reticle preview drawables, picking one of two sets by the
 * firmware version held in ObsidianModel. Every getCount and getItem call goes through images(),
 * so the set follows the version current at that moment. Items are square ImageViews of
 * layout_size, which defaults to 284 and is used only when a view is first created.
 */
package com.braravia.ab.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;
import com.garletra.utils.DateTimeUtils;

public class FancyCoverFlowReticleShapeAdapter extends FancyCoverFlowAdapter {

    /**
     * The two sets differ only at index 4. Both have seven entries, so getCount returns the same
     * value either way.
     */
    private int[] imagesMilDot = {R.drawable.preview_reticle_1_2x, R.drawable.preview_reticle_2_2x, R.drawable.preview_reticle_3_2x, R.drawable.preview_reticle_4_2x, R.drawable.preview_reticle_8_2x, R.drawable.preview_reticle_6_2x, R.drawable.preview_reticle_7_2x};
    private int[] imagesOld = {R.drawable.preview_reticle_1_2x, R.drawable.preview_reticle_2_2x, R.drawable.preview_reticle_3_2x, R.drawable.preview_reticle_4_2x, R.drawable.preview_reticle_5_2x, R.drawable.preview_reticle_6_2x, R.drawable.preview_reticle_7_2x};
    private int layout_size = 284;

    public FancyCoverFlowReticleShapeAdapter() {

    }

    public FancyCoverFlowReticleShapeAdapter(int size) {
        this.layout_size = size;
    }


    @Override
    public int getCount() {
        return images().length;
    }

    @Override
    public Integer getItem(int i) {
        return images()[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        ImageView imageView;

        // A reused view keeps the size it was given at creation; only its drawable changes.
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

    // Mil-dot reticle previews are used from firmware build 8.435 on
    private int[] images(){

        // Both version strings go through DateTimeUtils.getNumericReleaseBuild and are compared as
        // numbers. A result at or above the threshold's selects imagesMilDot, and anything lower
        // selects imagesOld.
        if (DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion())
                >= DateTimeUtils.getNumericReleaseBuild("000.000.8.435")){
            return imagesMilDot;
        }else {
            return imagesOld;
        }

    }

}
