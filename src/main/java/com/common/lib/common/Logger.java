package com.common.lib.common;

import android.util.Log;

/**
 * Log wrapper whose output is switched on and off as a whole (IAppContext sets it from
 * showLog()). The forms without a tag log under TAG.
 */
public class Logger {

    public static final String TAG = "Logger";

    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (showLog) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String tag, String message) {
        if (showLog) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        if (showLog) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, Throwable throwable) {
        if (showLog) {
            Log.e(tag, String.valueOf(throwable), throwable);
        }
    }
}
