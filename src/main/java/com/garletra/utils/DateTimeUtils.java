/*
 * Converts between dates and text in three fixed patterns and turns dotted version strings into
 * numbers that can be compared. Elapsed-time checks take a dd/MM/yyyy HH:mm:ss string, parse it
 * with the device locale and subtract it from the current time in whole minutes. Version numbers
 * pad each dot-separated part to three digits and join the parts. Release and build numbers come
 * from ObsidianUtils, which first parses a four-part firmware string.
 */
package com.garletra.utils;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Utils for Date/Time
 */
public class DateTimeUtils {
    private static final String TAG = ".DateTimeUtils";
    /**
     * Shared by getCurrentDateStr and updateMinutesLeft, so strings written by the first can be
     * parsed back by the second.
     */
    private static final String handset_common_full_date_format = "dd/MM/yyyy HH:mm:ss";

    public static String dateToStr(final Calendar c) {
        SimpleDateFormat df = new SimpleDateFormat(handset_common_full_date_format, Locale.getDefault());
        return df.format(c.getTime());
    }

    public static String dateToStr(final Date dt) {
        // Month comes before day here, unlike the dd/MM pattern in the Calendar overload, and the
        // JVM default locale is used.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String reportDate = df.format(dt);
        System.out.println("Report Date: " + reportDate);
        return reportDate;
    }

    /**
     * Returns null for a null or empty input, and also when parsing fails, because the
     * ParseException is only printed.
     */
    public static Date StrToDate(final String date_time_str) {
        //2019-08-29 17:05:00
        Date d = null;
        if ((date_time_str != null && (!date_time_str.isEmpty()))) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            try {
                d = dateFormat.parse(date_time_str);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            System.out.println(d);
        }
        return d;
    }

    //current date time to string dd/MM/yyyy HH:mm:ss
    public static String getCurrentDateStr() {
        Log.w(TAG, "getCurrentDateStr");
        Calendar now = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat(handset_common_full_date_format, Locale.getDefault());
        String dateTime = sdf.format(now.getTime());
        Log.w(TAG, "current DateTime " + dateTime);
        return dateTime;
    }

    /**
     * transform last update date & calculate diff in minutes
     * @param lastUpdateDate format dd/MM/yyyy HH:mm:ss
     * @return minutes between last and current date/time
     */
    public static int updateMinutesLeft(final Context context, String lastUpdateDate) {
        Log.w(TAG, "updateMinutesLeft " + lastUpdateDate);
        if (lastUpdateDate == null) {
            Log.e(TAG, "calculate days diff fails: start date is null");
            return 0;
        }

        final SimpleDateFormat sdf = new SimpleDateFormat(handset_common_full_date_format, Locale.getDefault());
        Date lastUpdate = null;
        //date without time part gets a default time
        if (lastUpdateDate.length() < 12) {
            lastUpdateDate = lastUpdateDate + " 01:00:00";
            Log.e(TAG, "Fix 1.8 -> 1.9 trap catched, new lastUpdateDate = " + lastUpdateDate);
        }
        try {
            lastUpdate = sdf.parse(lastUpdateDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Starts at the current time, so an unparsable date leaves it there and the method returns
        // 0.
        Calendar lastUpdateCal = Calendar.getInstance();

        if (lastUpdate != null) {
            lastUpdateCal.setTime(lastUpdate);
        }

        Calendar now = Calendar.getInstance();
        // Counts whole minutes, truncated, so 119,999 ms gives 1; a date in the future yields a
        // negative value.
        long diff = (now.getTimeInMillis() - lastUpdateCal.getTimeInMillis()) / (1000 * 60);

        Log.w(TAG, "diff(Minutes) [" + now.getTime().toString() + " - " + lastUpdateDate + "] is " + diff);
        return (int) diff;
    }

    /**
     * parse 1.1.1.1 / 1.1.2.0 / 1.8.6.4 ..
     * @param fwVersion dotted version string
     * @return e.g. 1.1.1.1 -> 1001001001, 1.1.2.0 -> 1001002000; -1 on wrong format
     */
    public static long getNumericVersion(String fwVersion) {
        StringBuilder temp = new StringBuilder();
        // Each part is zero-padded to three digits before the parts are joined, so 1.10.1 gives
        // 1010001 and orders above 1.9.5; the ordering holds for parts up to 999.
        StringTokenizer tokenizer = new StringTokenizer(fwVersion, ".");
        while (tokenizer.hasMoreTokens()) {
            // A part longer than three digits is kept whole, so it shifts the later parts and
            // breaks the ordering.
            temp.append(String.format("%3s", tokenizer.nextToken()).replace(' ', '0'));
            Log.v(TAG, "Debug: fwVersion " + fwVersion + "\n>> temp  " + temp + "\n");
        }
        long versionInt = -1;
        // An empty input or a non-digit part makes parseLong throw, and so do more than six parts,
        // whose 21 or more digits exceed a long; each of these cases returns -1.
        try {
            versionInt = Long.parseLong(temp.toString());
        } catch (NumberFormatException e) {
            Log.e(TAG, fwVersion + " has wrong format");
            e.printStackTrace();
        }
        Log.e(TAG, "Numeric V (" + fwVersion + ") : " + versionInt);
        return versionInt;
    }

    public static long getNumericReleaseBuild(String firmware) {
        ObsidianUtils core = new ObsidianUtils();
        core.parseFirmware(firmware);
        String aux = core.getReleaseNumber() + "." + core.getBuildNumber();
        long fwNumber = getNumericVersion(aux);
        Log.w(TAG, "shortF: " + aux + " / " + "(int) " + fwNumber);
        return fwNumber;
    }
}
