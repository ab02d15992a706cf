package com.meituan.passport.utils;

import android.util.Log;

/**
 * Passport's flow log: where a step is, what it found and what it does next.
 */
public final class LogUtils {

    private static final String TAG = "Passport";

    private LogUtils() {
    }

    public static void log(String where, String found, String next) {
        Log.d(TAG, where + ": " + found + (next == null ? "" : " " + next));
    }
}
