/*
 * Every method checks isLoggable before it calls android.util.Log, so LEVEL alone decides what
 * reaches the platform log. The one-argument form of each level logs under the default tag by
 * forwarding to the two-argument form. The message passes through String.valueOf, so a null
 * message is logged as the text "null".
 */
package com.dianping.util;

/**
 * 日志打印. LEVEL is the lowest level that is printed (2 verbose .. 6 error); Integer.MAX_VALUE
 * prints nothing.
 */
public class Log {

    /**
     * LEVEL is public and static, so one assignment changes the filter for every caller. For
     * example, setting it to android.util.Log.DEBUG (3) prints debug, info, warn and error, and
     * drops verbose (2).
     */
    public static int LEVEL = Integer.MAX_VALUE;

    private static final String DEFAULT_TAG = "dianping";

    /**
     * Uses >=, so a level equal to LEVEL is printed. With the default Integer.MAX_VALUE, no
     * platform level passes.
     */
    public static boolean isLoggable(int level) {
        return level >= LEVEL;
    }

    public static void v(String message) {
        // Calls without a tag share DEFAULT_TAG, so their lines can only be told apart by the
        // message.
        v(DEFAULT_TAG, message);
    }

    public static void v(String tag, String message) {
        if (isLoggable(android.util.Log.VERBOSE)) {
            android.util.Log.v(tag, String.valueOf(message));
        }
    }

    public static void v(String tag, String message, Throwable t) {
        // The three-argument forms pass the throwable on, so its stack trace follows the message
        // in the log.
        if (isLoggable(android.util.Log.VERBOSE)) {
            android.util.Log.v(tag, String.valueOf(message), t);
        }
    }

    public static void d(String message) {
        d(DEFAULT_TAG, message);
    }

    public static void d(String tag, String message) {
        if (isLoggable(android.util.Log.DEBUG)) {
            android.util.Log.d(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message, Throwable t) {
        if (isLoggable(android.util.Log.DEBUG)) {
            android.util.Log.d(tag, String.valueOf(message), t);
        }
    }

    public static void i(String message) {
        i(DEFAULT_TAG, message);
    }

    public static void i(String tag, String message) {
        if (isLoggable(android.util.Log.INFO)) {
            android.util.Log.i(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message, Throwable t) {
        if (isLoggable(android.util.Log.INFO)) {
            android.util.Log.i(tag, String.valueOf(message), t);
        }
    }

    public static void w(String message) {
        w(DEFAULT_TAG, message);
    }

    public static void w(String tag, String message) {
        if (isLoggable(android.util.Log.WARN)) {
            android.util.Log.w(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message, Throwable t) {
        if (isLoggable(android.util.Log.WARN)) {
            android.util.Log.w(tag, String.valueOf(message), t);
        }
    }

    public static void e(String message) {
        e(DEFAULT_TAG, message);
    }

    public static void e(String tag, String message) {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message, Throwable t) {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(tag, String.valueOf(message), t);
        }
    }
}
