package com.dianping.utils;

import com.dianping.util.Log;

/**
 * Logs the app helpers' failures: a message and, when given, its detail.
 */
public class AppLogger {

    public static void log(String message) {
        Log.w("AppLogger", message);
    }

    public static void log(String message, String detail) {
        Log.w("AppLogger", message + (detail == null ? "" : ": " + detail));
    }
}
