// Replacement of the com.devin utility library's Logger, written from its callers.
package com.devin.util;

import android.util.Log;

/**
 * Logging through android.util.Log, silent until setLogEnabled(true).
 */
public class Logger {

    private static volatile boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (logEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
