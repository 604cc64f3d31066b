/*
 * Seek bar that paints a row of coloured segments across its full width, one per progress item,
 * before the standard bar draws on top. Segment widths come from each item's percentage of the
 * view width, laid end to end from the left.
 */
package com.braravia.ab.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;

public class CustomSeekBar extends AppCompatSeekBar {

    private ArrayList<ProgressItem> mProgressItemsList;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the first draw; onDraw reads the list without a null check.
     */
    public void initData(ArrayList<ProgressItem> progressItemsList) {
        this.mProgressItemsList = progressItemsList;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgressItemsList.size() > 0) {
            int progressBarWidth = getWidth();
            int progressBarHeight = getHeight();
            int thumboffset = getThumbOffset();
            int lastProgressX = 0;
            int progressItemWidth;
            int progressItemRight;

            for (int i = 0; i < mProgressItemsList.size(); i++) {
                ProgressItem progressItem = mProgressItemsList.get(i);
                Paint progressPaint = new Paint();
                progressPaint.setColor(getResources().getColor(progressItem.color));

                // Truncated to whole pixels, e.g. 30% of a 1001-pixel bar gives 300.
                progressItemWidth = (int) (progressItem.progressItemPercentage * progressBarWidth / 100.0F);

                progressItemRight = lastProgressX + progressItemWidth;

                // The last segment is stretched or trimmed to end exactly at the right edge,
                // absorbing rounding: items of 30, 30 and 40 on 1001 pixels end at 300, 600 and
                // 1000, so the last one is extended to 1001.
                if (i == mProgressItemsList.size() -1 && progressItemRight != progressBarWidth) {
                    progressItemRight = progressBarWidth;
                }
                Rect progressRect = new Rect();
                // Insets top and bottom by half the thumb offset, e.g. a 40-pixel tall bar with
                // offset 10 spans 5 to 35.
                progressRect.set(lastProgressX, thumboffset / 2, progressItemRight, progressBarHeight - thumboffset / 2);
                canvas.drawRect(progressRect, progressPaint);

                lastProgressX = progressItemRight;
            }
        }
        super.onDraw(canvas);
    }
}
