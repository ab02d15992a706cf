package com.meituan.fd.xiaodai.base.utils;

import android.util.Log;

/**
 * The small-loan SDK's error log: a message or a caught exception, tagged with the class it came
 * from.
 */
public final class ErrorLogger {
    private static final String TAG = "xiaodai";

    private ErrorLogger() {
    }

    public static void log(Class<?> from, String message) {
        Log.e(TAG, from.getSimpleName() + ": " + message);
    }

    public static void log(Class<?> from, Throwable e) {
        Log.e(TAG, from.getSimpleName() + ": " + e);
    }

    /** A caught exception with its stack. */
    public static void logException(Class<?> from, Throwable e) {
        Log.e(TAG, from.getSimpleName(), e);
    }

    public static void a(Class<?> from, String message) {
        log(from, message);
    }

    public static void a(Class<?> from, Throwable e) {
        logException(from, e);
    }
}
