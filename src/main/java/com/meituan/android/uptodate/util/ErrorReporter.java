package com.meituan.android.uptodate.util;

import android.content.Context;
import android.util.Log;

/**
 * Reports a fault of the update check, with its code.
 */
public class ErrorReporter {

    public static void report(Context context, String message, int code) {
        Log.e("uptodate", code + ": " + message);
    }
}
