/*
 * Debug lines reach logcat only when Metrics.debugEnabled is set, while warnings always do.
 */
package com.meituan.metrics.util;

import android.util.Log;

import com.meituan.metrics.Metrics;

public class MetricsLog {

    public static void debug(String tag, String msg) {
        if (Metrics.debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
