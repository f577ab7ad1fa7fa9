/*
 * Passes the tag and message straight to Log.d.
 */
package com.vellenia.mirageled.utils;

import android.util.Log;

/**
 * Debug logging.
 */
public class LogUtils {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
