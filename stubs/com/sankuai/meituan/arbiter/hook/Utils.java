package com.sankuai.meituan.arbiter.hook;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's ArbiterHook SDK (absent here): in debug mode it times the hooked
 * calls, from begin to end by name, and logs how long each took.
 */
public final class Utils {
    private static final Map<String, Long> BEGIN_TIMES = new HashMap<>();

    private Utils() {
    }

    public static void debugExecTimeBegin(String name) {
        if (ArbiterHook.isDebug()) {
            synchronized (BEGIN_TIMES) {
                BEGIN_TIMES.put(name, SystemClock.elapsedRealtime());
            }
        }
    }

    public static void debugExecTimeEnd(String name) {
        if (ArbiterHook.isDebug()) {
            Long begin;
            synchronized (BEGIN_TIMES) {
                begin = BEGIN_TIMES.remove(name);
            }
            if (begin != null) {
                Log.d("ArbiterHook", name + " took " + (SystemClock.elapsedRealtime() - begin) + "ms");
            }
        }
    }
}
