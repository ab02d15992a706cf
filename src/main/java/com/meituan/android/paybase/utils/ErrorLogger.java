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
}
