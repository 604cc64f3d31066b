/*
 * Sizes an image view from its drawable's aspect ratio when exactly one dimension is fixed
 * exactly, the drawable has a positive intrinsic size and setAdjustViewBounds was called with
 * true. Inside an ancestor that delays child pressed state, the computed side is kept whole;
 * elsewhere it is capped by the size the parent offered. Every other case uses the standard
 * ImageView measurement.
 */
package com.braravia.ab.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class AdjustableImageView extends AppCompatImageView {

    /**
     * Copy of the flag last passed to setAdjustViewBounds, read by onMeasure; false by default, so
     * the custom sizing stays off until the setter runs with true.
     */
    boolean mAdjustViewBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        mAdjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        // With no drawable there is no intrinsic size to work from.
        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (mAdjustViewBounds) {
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

            // A drawable without a positive intrinsic size (e.g. a colour, which reports -1) has
            // no aspect ratio, so it takes the default measurement below.
            if (heightMode == View.MeasureSpec.EXACTLY && widthMode != View.MeasureSpec.EXACTLY && dw > 0 && dh > 0) {
                // Width follows the drawable's aspect ratio, e.g. a 200x100 drawable at height 300
                // gives width 600.
                int width = heightSize * dw / dh;
                // In a scroller the width is not clamped, so the 600 of the example stays even if
                // the parent offered 400; outside one it would become 400.
                if (isInScrollingParent()) {
                    setMeasuredDimension(width, heightSize);
                } else {
                    width = Math.min(width, widthSize);
                    int height = Math.min(heightSize, heightSize);
                    setMeasuredDimension(width, height);
                }
            } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY && dw > 0 && dh > 0) {
                // Height follows the aspect ratio, e.g. a 200x100 drawable at width 400 gives
                // height 200.
                int height = widthSize * dh / dw;
                // Same split as above: a scroller keeps the full computed height, elsewhere it is
                // capped at the offered height.
                if (isInScrollingParent()) {
                    setMeasuredDimension(widthSize, height);
                } else {
                    int width = Math.min(widthSize, widthSize);
                    height = Math.min(height, heightSize);
                    setMeasuredDimension(width, height);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Walks up the parent chain, returning true at the first ViewGroup ancestor that delays its
     * children's pressed state, as scrolling containers do; the walk ends at a parent that is not
     * a ViewGroup.
     */
    private boolean isInScrollingParent() {
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }
}
