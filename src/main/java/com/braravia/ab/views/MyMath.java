/*
 * Static helpers for decimal rounding and for measuring how far the real display size exceeds the
 * app's usable area.
 */
package com.braravia.ab.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

public class MyMath {

    public final static String TAG = ".MyMath";

    public MyMath() {
    }

    /**
     * Rounds num to dec decimal places by scaling with 10^dec: precision(3.14159, 2) turns 314.159
     * into 314, then divides back to 3.14.
     */
    public static double precision(double num, int dec) {
        double s = Math.pow(10,dec);
        double res = (double) (Math.round(num * s)) / s;
        Log.w(TAG, "precision ["+num+", "+dec+"] --> s: "+s+" / result: "+res);
        return res;
    }

    /**
     * Returns the pixel gap between real and usable display size, along height in portrait or
     * width in landscape; e.g. real height 1920 and usable 1794 give 126. Any other orientation,
     * or no gap, gives 0.
     */
    public static int getSoftbuttonsbarHeight(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // get the height of screen
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int usableHeight = metrics.heightPixels;
            // get the real height of screen
            context.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            return realHeight > usableHeight ? realHeight - usableHeight : 0;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int usableWidth = metrics.widthPixels;
            // get the real width of screen
            context.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realWidth = metrics.widthPixels;
            return realWidth > usableWidth ? realWidth - usableWidth : 0;
        }
        return 0;
    }
}
