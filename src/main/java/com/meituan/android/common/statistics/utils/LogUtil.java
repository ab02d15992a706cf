package com.meituan.android.common.statistics.utils;

import android.util.Log;

import com.meituan.android.common.statistics.Statistics;

/**
 * Log of the statistics SDK; debug lines show only with {@link Statistics#enableDebug()}.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        if (Statistics.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
