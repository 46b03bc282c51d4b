/*
 * Writes error lines to the Android log under one tag, passing a null message as the text "null".
 */
package cn.galrovex.basic.utils;

import android.util.Log;

/**
 * Log lines of the basic parts, under one tag.
 */
public class LogAgent {
    private static final String TAG = "GalroVex";

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
