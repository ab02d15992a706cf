package com.meituan.android.paybase.utils;

import android.util.Log;

/** The pay base's error log: an exception the pay pages caught and went on past. */
public final class ErrorLogger {
    private static final String TAG = "paybase";

    private ErrorLogger() {
    }

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /** An event of a pay page worth keeping: the page, what happened, and its details (scene, step...). */
    public static void log(String page, String event, String... details) {
        Log.w(TAG, page + ": " + event + (details.length == 0 ? "" : " " + java.util.Arrays.toString(details)));
    }
}
