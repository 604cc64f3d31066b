/*
 * Wraps android.util.Log so that logging can be switched off. Each level v, d, i, w and e has two
 * overloads. The two-argument form prints only while the shared static DEBUG flag is on. The form
 * taking its own print flag ignores DEBUG completely. setDebug changes the flag for every caller
 * in the process.
 */
package com.garletra.utils;

import android.util.Log;

public class ALog {

    public static final boolean SOCKET_LOG = true;
    /**
     * Starts false, so the two-argument overloads print nothing until setDebug(true) is called.
     */
    private static boolean DEBUG = false;

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ALog() {
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }


    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void v(boolean print, String tag, String msg) {
        if (print) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(boolean print, String tag, String msg) {
        if (print) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void i(boolean print, String tag, String msg) {
        if (print) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void w(boolean print, String tag, String msg) {
        if (print) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void e(boolean print, String tag, String msg) {
        if (print) {
            Log.e(tag, msg);
        }
    }
}
