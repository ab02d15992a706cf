/*
 * Wraps android.util.Log so that each call writes output only while IMVideoEnvironment.isDebugging
 * is true. The flag is read on every call, so changing it at runtime takes effect on the next log
 * call. Each level has three forms: tag plus message, tag plus message plus Throwable, and message
 * only. The message-only form uses the default tag.
 */
package com.dianping.videoview.utils;

import com.dianping.videoview.base.IMVideoEnvironment;
import com.meituan.android.paladin.b;

/**
 * Manages logging tokens coming from the various parts of image manager
 * codebase.
 */
public class Log {
    static {
        b.a("746e4f2347d4bcb787c7342313823b97");
    }

    /**
     * Tag used by the single-argument overloads.
     */
    private static String TAG_DEFAULT = "imagemanager";

    /**
     * Level constants copy the android.util.Log values, so callers can compare against them
     * without importing the Android class.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;

    /**
     * Reports the same debugging flag that gates every method below.
     */
    public static boolean isLoggable() {
        return IMVideoEnvironment.isDebugging;
    }

    /**
     * Convenience method for logging verbose messages.
     */
    public static void v(String token, String msg) {
        if (IMVideoEnvironment.isDebugging)
            android.util.Log.v(token, msg);
    }

    public static void v(String token, String msg, Throwable throwable) {
        if (IMVideoEnvironment.isDebugging)
            android.util.Log.v(token, msg, throwable);
    }

    /**
     * Delegates to the two-argument form, so the debugging check happens only once.
     */
    public static void v(String msg) {
        v(TAG_DEFAULT, msg);
    }

    /**
     * Convenience method for logging debug messages.
     */
    public static void d(String token, String msg) {
        if (IMVideoEnvironment.isDebugging)
            android.util.Log.d(token, msg);
    }

    public static void d(String token, String msg, Throwable throwable) {
        if (IMVideoEnvironment.isDebugging)
            android.util.Log.d(token, msg, throwable);
    }

    public static void d(String msg) {
        d(TAG_DEFAULT, msg);
    }

    /**
     * Convenience method for logging informational messages.
     */
    public static void i(String token, String msg) {
        if (IMVideoEnvironment.isDebugging)
            android.util.Log.i(token, msg);
    }

    /**
     * The throwable variants pass the exception through so that its stack trace appears under the
     * message.
     */
    public static void i(String token, String msg, Throwable throwable) {
        if (IMVideoEnvironment.isDebugging)
            android.util.Log.i(token, msg, throwable);
    }

    public static void i(String msg) {
        i(TAG_DEFAULT, msg);
    }

    /**
     * Convenience method for logging warning messages.
     */
    public static void w(String token, String msg) {
        if (IMVideoEnvironment.isDebugging)
            android.util.Log.w(token, msg);
    }

    public static void w(String token, String msg, Throwable throwable) {
        if (IMVideoEnvironment.isDebugging)
            android.util.Log.w(token, msg, throwable);
    }

    public static void w(String msg) {
        w(TAG_DEFAULT, msg);
    }

    /**
     * Convenience method for logging error messages.
     */
    public static void e(String token, String msg) {
        if (IMVideoEnvironment.isDebugging)
            android.util.Log.e(token, msg);
    }

    public static void e(String token, String msg, Throwable throwable) {
        if (IMVideoEnvironment.isDebugging)
            android.util.Log.e(token, msg, throwable);
    }

    public static void e(String msg) {
        e(TAG_DEFAULT, msg);
    }

}
