/*
 * Provides static wrappers over android.util.Log at verbose, debug, info, warn and error levels,
 * each in tag, tag-plus-throwable and default-tag forms. Every call first asks isLoggable, which
 * returns false, so as written nothing reaches the log.
 */
package com.dianping.videocache.tools;

import android.util.Log;

import com.meituan.android.paladin.b;

/**
 * 日志打印工具
 */
public class Logger {
    static {
        b.a("163ee9861ebeb92f0c64f59b7abb3648");
    }

    /**
     * This tag is used by the one-argument overloads in place of a caller tag.
     */
    private static String TAG_DEFAULT = "VideoCache";

    public static void v(String tag, String msg) {
        if (isLoggable()) {
            Log.v(tag, msg);
        }
    }

    /**
     * The throwable form lets Log print the stack trace of tr after msg.
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (isLoggable()) {
            Log.v(tag, msg, tr);
        }
    }

    public static void v(String msg) {
        if (isLoggable()) {
            Log.v(TAG_DEFAULT, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isLoggable()) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isLoggable()) {
            Log.d(tag, msg, tr);
        }
    }

    public static void d(String msg) {
        if (isLoggable()) {
            Log.d(TAG_DEFAULT, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLoggable()) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isLoggable()) {
            Log.i(tag, msg, tr);
        }
    }

    public static void i(String msg) {
        if (isLoggable()) {
            Log.i(TAG_DEFAULT, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLoggable()) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isLoggable()) {
            Log.w(tag, msg, tr);
        }
    }

    public static void w(String msg) {
        if (isLoggable()) {
            Log.w(TAG_DEFAULT, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLoggable()) {
            Log.e(tag, msg);
        }
    }

    /**
     * This method has the same gate as the others, so even errors are dropped while isLoggable is
     * false.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (isLoggable()) {
            Log.e(tag, msg, tr);
        }
    }

    public static void e(String msg) {
        if (isLoggable()) {
            Log.e(TAG_DEFAULT, msg);
        }
    }

    /**
     * This is the single switch for every overload. It returns a constant false, so all messages
     * are dropped, though callers still build their msg strings before the check.
     */
    public static boolean isLoggable() {
        return false;
    }
}
