/*
 * Static helpers used across the app: key/value line formatting, zero-padded date and time
 * strings, screen size and soft-button bar height, app version and device id, compass heading
 * names, timer shutdown and rounding. The methods are independent except that the date and time
 * formatters share the private zeroBefore padding, and getAppSystemDate and getAppSystemTime feed
 * current Calendar fields into them. The screen helpers read the default display through the given
 * Activity's WindowManager.
 */
package com.garletra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.braravia.obsidian4K.R;

import java.util.Calendar;
import java.util.Objects;
import java.util.Timer;

public class AppUtils {

    private static final String TAG = ".AndroidUtils";

    /**
     * Builds one line "|name| value;\n", so formatColumn("speed", 5) gives "|speed| 5;\n". A null
     * column name gives "". The int, boolean and double overloads below build the same line.
     */
    public static String formatColumn(String columnName, String value) {
        String sql = "";
        if (columnName != null) {
            sql += "|" + columnName + "| " + value + ";\n";
        }
        return sql;

    }

    public static String formatColumn(String columnName, int value) {
        String sql = "";
        if (columnName != null) {
            sql += "|" + columnName + "| " + value + ";\n";
        }
        return sql;

    }

    public static String formatColumn(String columnName, boolean value) {
        String sql = "";
        if (columnName != null) {
            sql += "|" + columnName + "| " + value + ";\n";
        }
        return sql;

    }

    public static String formatColumn(String columnName, double value) {
        String sql = "";
        if (columnName != null) {
            sql += "|" + columnName + "| " + value + ";\n";
        }
        return sql;

    }


    /**
     * Bar size is the full display size from getRealMetrics minus the usable size from getMetrics,
     * compared on the axis the bar takes. For example, a portrait real height of 1920 with 1794
     * usable gives 126. An orientation that is neither portrait nor landscape gives 0.
     */
    public static int getSoftButtonsBarHeight(Activity a) {
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        if (a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            a.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;

        } else if (a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Must be read before getRealMetrics overwrites the same DisplayMetrics object.
            int usableWidth = metrics.widthPixels;
            a.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realWidth = metrics.widthPixels;
            if (realWidth > usableWidth)
                return realWidth - usableWidth;
            else
                return 0;
        }

        return 0;
    }


    /**
     * Maps degrees to one of eight names from ballisticWindDirectionList, each 45 degrees wide and
     * centred on a multiple of 45. Negative codes -1 to -4 become compass status messages.
     */
    public static String getCompassDirection(Context ctx, float degree) {

        if (ctx != null) {
            String[] direction = ctx.getResources().getStringArray(R.array.ballisticWindDirectionList);
            int i = 0;
            if (degree < 0) {
                // negative values are compass status codes
                int code = (int) degree;

                if (code == -4)
                    return ctx.getResources().getString(R.string.compasss_undefined_error);

                if (code == -3)
                    return ctx.getResources().getString(R.string.compass_strong_magnetic_field);

                if (code == -2)
                    return ctx.getResources().getString(R.string.compass_calibration);

                if (code == -1)
                    return ctx.getResources().getString(R.string.compass_firmware_update);

            } else {
                // For example, 100 degrees matches dir 2 (67.5 to 112.5). A boundary value such as
                // 22.5 takes the lower sector because the loop stops at its first match. Values
                // above 337.5, and negatives whose int truncation is not -1 to -4, leave i at 0.
                for (int dir = 0; dir < 8; dir++) {
                    if (degree >= (dir * 45) - 22.5 && degree <= (dir * 45) + 22.5) {
                        i = dir;
                        break;
                    }
                }
            }
            // An array shorter than eight entries makes direction[i] throw, which is caught and
            // returned as "Out of range".
            try {
                ALog.i(TAG, "compass dir: " + direction[i].toString() + ", degree: " + degree + ", dir: " + i);
                return direction[i].toString();

            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("Array is out of Bounds" + e);
                return "Out of range";
            }
        } else
            return "Invalid data";
    }



    public static String getOSPhone(Context ctx) {
        return Build.VERSION.SDK;
    }

    /**
     * An unknown package leaves pinfo null, so requireNonNull throws NullPointerException after
     * the stack trace prints.
     */
    public static String getAppVersion(Context ctx) {
        PackageInfo pinfo = null;
        try {
            pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return Objects.requireNonNull(pinfo).versionName;
    }



    public static String getIMEI(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;

        // From Android 10 an ordinary app is refused the device id with a SecurityException.
        try {
            if (telephonyManager != null)
                imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // Falls back to ANDROID_ID when the telephony service is absent, refuses or returns nothing.
        if (imei == null || imei.length() == 0)
            imei = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        return imei;
    }

    /**
     * Each side is converted from pixels to inches with its own axis dpi, then the diagonal is
     * found by Pythagoras. For example, 1080 by 1920 pixels at 440 dpi gives sqrt(2.45² + 4.36²),
     * about 5.0 inches.
     */
    public static double getScreenInches(Activity a) {
        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);

        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    public static int getScreenWidthPixels(Activity a) {
        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeightPixels(Activity a) {
        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Instance method returning a bitmap enlarged by the offsets, with bm drawn at (offset_x,
     * offset_y). Parts of bm that extend past needed_w or needed_h are clipped.
     */
    public Bitmap addOffsets(Bitmap bm, int needed_w, int needed_h, int offset_x, int offset_y) {
        Bitmap bmOverlay = Bitmap.createBitmap(needed_w + offset_x, needed_h + offset_y, bm.getConfig());

        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bm, offset_x, offset_y, null);
        return bmOverlay;
    }

    /**
     * Returns null in every case. Only assigning the result back, as in timer = killTimer(timer,
     * false), clears the caller's reference.
     */
    public static Timer killTimer(Timer timer, boolean timerLog) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;

            if (timerLog == true)
                Log.v(TAG, "killTimer");
        }
        return timer;
    }


    /**
     * The loop runs count - digits + 1 times. With count 1, 5 becomes "05", while 12 (count_new
     * -1) stays "12".
     */
    private static String zeroBefore(int count, int num) {
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        final int ls = String.valueOf(num).length();
        final int count_new = count - ls;
        for (int i = 0; i <= count_new; i++)
            sb.append(0);
        sb.append(num);
        return sb.toString();
    }

    /**
     * For 9 and 5 this gives "09:05:00"; seconds are always "00".
     */
    public static String appTimeToStr(int h, int m) {
        return zeroBefore(1, h) + ":" + zeroBefore(1, m) + ":00";
    }

    public static String appDateToStr(int y, int m1, int d) {
        String time = y + "-" + zeroBefore(1, m1) + "-" + zeroBefore(1, d);
        return time;
    }

    public static String getAppSystemDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1.
        return appDateToStr(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String getAppSystemTime() {
        Calendar calendar = Calendar.getInstance();
        return appTimeToStr(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Rounds away from zero with the cut at 0.45 rather than 0.5. For example, 2.44 gives 2, 2.46
     * gives 3 and -2.46 gives -3.
     */
    public static int obsidianRound(double d) {
        double t = Math.abs(d);
        int i = (int) t;
        if (t - i < 0.45) {
            if (d < 0)
                return (i * -1);
            else
                return i;
        } else {
            if (d < 0)
                return -(i + 1);
            else
                return (i + 1);
        }
    }

    /**
     * Rounds to the given decimals, for example precision(3.14159, 2) gives 3.14. Large values times
     * 10^decimals can overflow the long used by Math.round.
     */
    public static double precision(double value, int decimals) {
        double s = Math.pow(10, decimals);
        double round = Math.round(value * s) / s;
        // Logs every call at warning level through Log directly, regardless of ALog's debug flag.
        Log.w(TAG, "precision [" + value + ", " + decimals + "] --> s: " + s + " / result: " + round);
        return round;
    }

    /**
     * decimals is not used; the result is identical to obsidianRound(double).
     */
    public static int obsidianRound(double value, int decimals) {

        double t = Math.abs(value);
        int i = (int) t;
        if (t - i < 0.45) {
            if (value < 0)
                return (i * -1);
            else
                return i;
        } else {
            if (value < 0)
                return -(i + 1);
            else
                return (i + 1);
        }


    }

}
