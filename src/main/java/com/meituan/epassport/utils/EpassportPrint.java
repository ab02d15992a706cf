/*
 * Thin wrappers over android.util.Log that forward each call only while the shared LOG_DEBUG flag
 * is true, so every method is silent by default.
 */
package com.meituan.epassport.utils;

import android.util.Log;

import com.meituan.android.paladin.b;

public class EpassportPrint {
    static {
        b.a("7e4824477cae8bef64dcd12954d1dd06");
    }

    /**
     * Public, mutable and global: setting it to true anywhere turns on logging for every caller,
     * including GsonUtil's error logging.
     */
    public static boolean LOG_DEBUG = false;

    public static void v(String tag, String msg) {
        if (LOG_DEBUG) Log.v(tag, msg);
    }


    public static void i(String tag, String msg) {
        if (LOG_DEBUG) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_DEBUG) Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (LOG_DEBUG) Log.w(tag, msg);
    }


    public static void e(String tag, String msg) {
        if (LOG_DEBUG) Log.e(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (LOG_DEBUG) Log.w(tag, msg, t);
    }


    public static void e(String tag, String msg, Throwable t) {
        if (LOG_DEBUG) Log.e(tag, msg, t);
    }
}
