package com.braravia.ab.settings.adjustment;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Draws the reticle image inside the zero-setup move area. x and y are the top-left corner of the
 * reticle as the device sizes it (reticle width and height in device pixels). The image is drawn
 * at the reticle's size on the phone, which is larger or smaller by the margins on each side, so
 * both boxes share one centre: x + reticleWidth / 2.
 */
public class MoveReticle extends View {
    private static final String TAG = ".MoveReticle";
    private Drawable reticleImage;
    private int x;
    private int y;
    /**
     * Fixed for the view's lifetime; only the position, margins, step and image change.
     */
    private final int reticleWidth;
    private final int reticleHeight;
    /**
     * Half the difference between the phone's and the device's reticle size, per axis
     * (Transformation.getReticleHorMargin / getReticleVerMargin).
     */
    private int horMargin = 0;
    private int verMargin = 0;
    /**
     * One device reticle step in phone pixels; setXY snaps to it. 0 until setStep, no snapping.
     */
    private float stepX = 0;
    private float stepY = 0;

    /**
     * @param reticleWidth  reticle width on the device display, in device pixels
     * @param reticleHeight reticle height on the device display, in device pixels
     */
    public MoveReticle(FragmentActivity activity, int reticleResId, int x, int y, int reticleWidth, int reticleHeight) {
        super(activity);
        this.reticleImage = ContextCompat.getDrawable(activity, reticleResId);
        this.x = x;
        this.y = y;
        this.reticleWidth = reticleWidth;
        this.reticleHeight = reticleHeight;
    }

    public int getReticleWidth() {
        return reticleWidth;
    }

    public int getReticleHeight() {
        return reticleHeight;
    }

    /**
     * Takes effect from the next setXY; a position set earlier is not snapped again.
     */
    public void setStep(float stepX, float stepY) {
        this.stepX = stepX;
        this.stepY = stepY;
    }

    public void setMargins(int horMargin, int verMargin) {
        this.horMargin = horMargin;
        this.verMargin = verMargin;
    }

    /**
     * Moves the top-left corner, snapped to the nearest whole step, and redraws.
     */
    public void setXY(int x, int y) {
        // For example, with stepX 2.5 and x 7: 7 / 2.5 = 2.8 rounds to 3 steps, 3 * 2.5 = 7.5,
        // which is stored as 8.
        this.x = stepX > 0 ? Math.round(Math.round(x / stepX) * stepX) : x;
        this.y = stepY > 0 ? Math.round(Math.round(y / stepY) * stepY) : y;
        invalidate();
    }

    public void setReticleImage(int reticleResId) {
        reticleImage = ContextCompat.getDrawable(getContext(), reticleResId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A resource that yields no drawable leaves the view empty instead of throwing.
        if (reticleImage == null) {
            Log.w(TAG, "no reticle image");
            return;
        }
        // For example, with x 100, reticleWidth 40 and horMargin 10, the bounds run from 90 to 150
        // with the centre at 120, the same as 100 + 40 / 2.
        reticleImage.setBounds(x - horMargin, y - verMargin,
                x + reticleWidth + horMargin, y + reticleHeight + verMargin);
        reticleImage.draw(canvas);
    }
}
