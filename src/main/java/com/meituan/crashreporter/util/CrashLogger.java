package com.meituan.crashreporter.util;

import android.util.Log;

import com.meituan.crashreporter.CoordinateConverter;

public class CrashLogger {
    static {
        com.meituan.android.paladin.b.a("fbe330ce24ef538e9321a62216aec3b3");
    }

    /**
     * Messages are written only when CoordinateConverter.debugEnabled is set. Otherwise they are
     * dropped.
     */
    public static void log(String message) {
        if (CoordinateConverter.debugEnabled) {
            Log.d("CrashReporter", message);
        }
    }
}
