package com.dianping.judas.util;

import android.util.Log;

/**
 * The statistics code's own log, to logcat under "judas". log and logError take a format and
 * its arguments, as String.format.
 */
public class JudasLogger {

    private static final String TAG = "judas";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void logError(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
