/*
 * Each method forwards to one level of the app log: debug to d, w to w, log to i, and the error
 * and logError variants to e. The shared tag is used unless a tag is passed in.
 */
package com.dianping.utils;

import com.dianping.util.Log;

/**
 * Short logging calls of the app, through the app log (com.dianping.util.Log and its level).
 */
public class LogUtils3 {

    /**
     * Tag of every call without its own tag, so those lines can be filtered together.
     */
    private static final String TAG = "dpmer";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logErrorWithTag(String tag, String msg) {
        Log.e(tag, msg);
    }
}
