package com.meituan.crashreporter.util;

import android.util.Log;

import com.meituan.crashreporter.CrashReporter;

public class CrashLogger {
    static {
        com.meituan.android.paladin.b.a("fbe330ce24ef538e9321a62216aec3b3");
    }

    /**
     * Messages are written only when CrashReporter.debugEnabled is set. Otherwise they are
     * dropped.
     */
    public static void log(String message) {
        if (CrashReporter.debugEnabled) {
            Log.d("CrashReporter", message);
        }
    }
}
