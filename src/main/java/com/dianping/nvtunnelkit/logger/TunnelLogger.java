/*
 * Static wrappers over android.util.Log: the methods that take a tag log under it, and the tagless
 * error methods log under the kit's own tag. Messages pass through String.valueOf, so a null
 * message logs as the text null. logDebug, logInfo and logError only forward to debug, info and
 * error.
 */
package com.dianping.nvtunnelkit.logger;

import android.util.Log;

/**
 * The tunnel kit's log: every line goes to the Android log under its tag.
 */
public class TunnelLogger {

    private static final String TAG = "NvTunnelKit";

    /**
     * Logs at debug level, same as debug().
     */
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg, Throwable t) {
        Log.i(tag, String.valueOf(msg), t);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable t) {
        // The throwable is logged as its stack trace text from getErrorMessage.
        Log.e(TAG, getErrorMessage(t));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, getErrorMessage(t));
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logWarn(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void logError(String tag, Throwable t) {
        error(tag, t);
    }

    /**
     * The throwable's stack trace as text; null for a null throwable.
     */
    public static String getErrorMessage(Throwable t) {
        if (t == null) {
            // Unlike Logger.getStackTraceString, a null throwable gives null here rather than
            // empty text.
            return null;
        }
        return Log.getStackTraceString(t);
    }
}
