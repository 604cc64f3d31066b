/*
 * Extends MoveReticle so the reticle image can be dragged with a finger. onTouchEvent follows one
 * active pointer, and a down event records that pointer's position. Each move whose point lies
 * inside the reticle's current box shifts mPosX/mPosY by the distance since the previous event and
 * passes the truncated position to setXY. Pointer-up hands tracking to another finger, while up
 * and cancel stop it. outTheScreen is a separate check against limits given to setMoveLimits, and
 * onTouchEvent never consults it.
 */
package com.braravia.ab.settings.adjustment;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

public class DragMoveReticle extends MoveReticle {
    private static final String TAG = ".DragRetcile";
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Fixed at 1, so it leaves every hit-test bound unchanged.
     */
    private final float mScaleFactor = 1.f;
    private float mLastTouchX;
    private float mLastTouchY;
    private float mPosX;
    private float mPosY;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Zero means no limits have been set, and outTheScreen then always returns false.
     */
    private int limitValueX = 0;
    private int limitValueY = 0;
    /**
     * Cached by insideTheArea and read by outTheScreen, so they stay 0 until the first move event
     * has been hit-tested.
     */
    private int reticleWidth;
    private int reticleHeight;


    public DragMoveReticle(FragmentActivity activity, int reticleResId, int x, int y, int reticleWidth, int reticleHeight) {
        super(activity, reticleResId, x, y, reticleWidth, reticleHeight);
        // The tracked position starts at the same point that was given to the superclass.
        this.mPosX = x;
        this.mPosY = y;
    }

    public float getObjectX() {
        return mPosX;
    }

    public float getObjectY() {
        return mPosY;
    }

    /**
     * Tests against the box from (mPosX, mPosY) to mPosX plus width and mPosY plus height, edges
     * included. With mPosX 100 and width 50, x 120 is inside and x 160 is outside.
     */
    private boolean insideTheArea(float x, float y) {
        reticleWidth = getReticleWidth();
        reticleHeight = getReticleHeight();
        Log.w(TAG, "inside the area, x:" + x + "; y=" + y
                + "; mPosX:" + mPosX + "; mPosY:" + mPosY + ";Width:" + reticleWidth + ",Height:" + reticleHeight);
        boolean inside1 = x <= mPosX + 1.f * mScaleFactor * reticleWidth;
        boolean inside2 = x >= mPosX;
        boolean inside3 = y <= mPosY + 1.f * mScaleFactor * reticleHeight;
        boolean inside4 = y >= mPosY;
        Log.w(TAG, "inside1 X" + x + " <= " + (mPosX + 1.f * mScaleFactor * reticleWidth) + ", " + inside1);
        Log.w(TAG, "inside2 X" + x + " >= " + mPosX + ", " + inside2);
        Log.w(TAG, "inside3 Y" + y + " >= " + (mPosY + 1.f * mScaleFactor * reticleHeight) + ", " + inside3);
        Log.w(TAG, "inside4 Y" + y + " <= " + mPosY + ", " + inside4);
        Log.w(TAG, "inside0 X[" + mPosX + " <= " + x + " <= " + (mPosX + 1.f * mScaleFactor * reticleWidth) + "]");
        Log.w(TAG, "inside0 Y[" + mPosY + " <= " + y + " <= " + (mPosY + 1.f * mScaleFactor * reticleWidth) + "]");
        return x >= mPosX & x <= mPosX + 1.f * mScaleFactor * reticleWidth
                & y <= mPosY + 1.f * mScaleFactor * reticleHeight & y >= mPosY;
    }

    /**
     * Returns true when the point plus the reticle size reaches or passes a limit, or when the
     * point is at or below zero. With limit X 1080 and width 100, x 990 gives 1090, so the result
     * is true.
     */
    public boolean outTheScreen(float x, float y) {
        Log.w(TAG, "out the screen"
                + "\nMaxX:" + limitValueX + "; MaxY=" + limitValueY
                + "\nmPosX:" + mPosX + "; mPosY:" + mPosY
                + "\nmWw:" + reticleWidth);
        if (limitValueX > 0 && limitValueY > 0) {
            return x + 1.f * reticleWidth >= limitValueX
                    || x <= 0
                    || y + 1.f * reticleHeight >= limitValueY
                    || y <= 0;
        } else return false;
    }

    public void setMoveLimits(int x, int y) {
        limitValueX = x;
        limitValueY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.w(TAG, "-------onDraw, x:" + mPosX + ", y:" + mPosY);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.e(TAG, "here motionEvent");
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                final float dx = ev.getX();
                final float dy = ev.getY();
                mLastTouchX = dx;
                mLastTouchY = dy;
                // Save the ID of this pointer
                mActivePointerId = ev.getPointerId(0);
                Log.e(TAG, "down |");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e(TAG, "move |");
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                // if area taped
                if (insideTheArea(x, y)) {
                    Log.e(TAG, "inside reticle - OK");
                    // Calculate the distance moved
                    final float dx1 = x - mLastTouchX;
                    final float dy1 = y - mLastTouchY;
                    mPosX += dx1;
                    mPosY += dy1;
                    // Update the x, y coordinate
                    setXY((int) mPosX, (int) mPosY);
                    invalidate();
                }
                // Remember this touch position for the next move event
                mLastTouchX = x;
                mLastTouchY = y;
                Log.e(TAG, "action move |");
                // Unlike the true returned for the other actions, false reports this move event as
                // not consumed.
                return false;
            case MotionEvent.ACTION_UP:
                Log.e(TAG, "Uppp |");
                // Clearing the pointer ID stops tracking until the next down event.
                mActivePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Extract the index of the pointer that left the touch sensor
                final int pointerIndex1 = (ev.getAction() &
                        MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // pointerIndex1 is the index of the finger that lifted, taken from the
                // pointer-index bits of the action.
                final int pointerId = ev.getPointerId(pointerIndex1);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
                    // The remaining finger's position becomes the reference point, so the next
                    // move does not jump by the distance between the two fingers.
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                    Log.e(TAG, "pointer up |");
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                break;
        }
        return true;
    }

}
