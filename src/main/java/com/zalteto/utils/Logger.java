/*
 * Thin wrappers over android.util.Log: log, debug and d write at debug level, i at info, warn at
 * warning and error at error.
 */
package com.zalteto.utils;

import android.util.Log;

/**
 * The game centre's log. Its callers use several names for the same few levels; a null message
 * (an exception without one) is logged as "null".
 */
public class Logger {

    /**
     * All lines share one tag, so one logcat filter shows every level.
     */
    private static final String TAG = "GameCenter";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
