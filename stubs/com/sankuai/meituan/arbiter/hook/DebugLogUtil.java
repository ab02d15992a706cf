package com.sankuai.meituan.arbiter.hook;

import android.util.Log;

/**
 * Stand-in for the maker's ArbiterHook SDK (absent here): its debug log, written to logcat
 * only while {@link ArbiterHook#isDebug()} is on.
 */
public final class DebugLogUtil {
    private static final String TAG = "ArbiterHook";

    private DebugLogUtil() {
    }

    public static void d(String msg) {
        if (ArbiterHook.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg, Throwable e) {
        if (ArbiterHook.isDebug()) {
            Log.e(TAG, msg, e);
        }
    }
}
