package com.meituan.android.common.locate.util;

import android.util.Log;

/**
 * The location SDK's log: one switch gates its Logcat lines; failures are logged with their stack.
 */
public class LogUtils {

    private static final String TAG = "Locate";
    private static volatile boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void d(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void log(Throwable t) {
        d(Log.getStackTraceString(t));
    }

    public static void log(Class<?> where, Throwable t) {
        d(where.getSimpleName() + " " + Log.getStackTraceString(t));
    }
}
