/*
 * Thin wrapper over android.util.Log that drops any message below the minLevel threshold.
 */
package com.dianping.nvnetwork.util;

import android.util.Log;

/**
 * 日志辅助类
 */
public class Logger {

    static {
        com.meituan.android.paladin.b.a("bf21ae4f4f9c96d0b457ce85fe382090");
    }

    /**
     * Compared with Log level constants (DEBUG 3, WARN 5, ERROR 6). The default,
     * Integer.MAX_VALUE, silences everything. Example: setting it to Log.WARN drops debug output
     * but keeps warn and error.
     */
    public static int minLevel = Integer.MAX_VALUE;
    
    /**
     * Tag used by the overloads that take no tag argument.
     */
    private static String TAG = "nvnetwork";

    public static boolean isLoggable(int level) {
        return level >= minLevel;
    }

    // /////////////////////
    // types of log output
    // /////////////////////

    public static void debugWithTag(String tag, String msg) {
        // Uses the same level test as isLoggable.
        if (Log.DEBUG >= minLevel) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String msg) {
        if (Log.DEBUG >= minLevel) {
            Log.d(TAG, msg);
        }
    }

    public static void warnWithTrace(String tag, String msg, Throwable tr) {
        if (Log.WARN >= minLevel) {
            Log.w(tag, msg, tr);
        }
    }

    public static void warn(String msg) {
        if (Log.WARN >= minLevel) {
            Log.w(TAG, msg);
        }
    }

    public static void errorWithTag(String tag, String msg) {
        if (Log.ERROR >= minLevel) {
            Log.e(tag, msg);
        }
    }

    public static void errorWithTrace(String tag, String msg, Throwable tr) {
        if (Log.ERROR >= minLevel) {
            Log.e(tag, msg, tr);
        }
    }

    public static void error(String msg) {
        if (Log.ERROR >= minLevel) {
            Log.e(TAG, msg);
        }
    }

}
