package com.sankuai.meituan.arbiter.hook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the maker's ArbiterHook SDK (absent here), which swaps the process's
 * Instrumentation for a chain of {@link MTInstrumentation}s so that they see every activity start.
 * Here the host's Instrumentation is left alone: the hook keeps the chain that callers add and
 * reports itself ready once injected, so the code that sets it up runs.
 */
public final class ArbiterHook {
    private static final String TAG = "ArbiterHook";

    /** The head of the chain; each link points to the next through its own mMTInstrumentation. */
    private static MTInstrumentation mMTInstrumentation;
    private static boolean ready;

    private ArbiterHook() {
    }

    public static synchronized void injectInstrumentationHook(Context context) {
        ready = true;
    }

    public static synchronized boolean isReady() {
        return ready;
    }

    public static synchronized void addMTInstrumentation(MTInstrumentation instrumentation) {
        if (instrumentation == null) {
            return;
        }
        if (mMTInstrumentation == null) {
            mMTInstrumentation = instrumentation;
            return;
        }
        MTInstrumentation last = mMTInstrumentation;
        while (last.mMTInstrumentation != null) {
            last = last.mMTInstrumentation;
        }
        last.mMTInstrumentation = instrumentation;
    }

    public static boolean isDebug() {
        return false;
    }

    public static void reportError(String key, Throwable e) {
        reportError(key, e, null);
    }

    public static void reportError(String key, Throwable e, Bundle extra) {
        Log.e(TAG, key + (extra != null ? " " + extra : ""), e);
    }
}
