package com.dianping.nvtunnelkit.logger;

import android.util.Log;

/**
 * Log of the tunnel kit's network helpers.
 */
public class Logger {

    public static void shark(String tag, Throwable t) {
        Log.w(tag, Log.getStackTraceString(t));
    }

    public static void shark(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    /** The throwable's stack trace as text; empty for a null throwable. */
    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
