/*
 * Writes SDK log lines to Android's Log under the tag MTMap through four public helpers, one per
 * level; all of them route through log, which filters before choosing the Log method.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.b;

public final class  MapLog {
    // 是否打印 debug 日志
    private static boolean debugEnabled = false;

    static {
        b.a("5f6af8dc67e85d19af632c8290909257");
    }

    private MapLog() {
    }

    public static void logDebug(final String msg) {
        log(Log.DEBUG, msg);
    }

    public static void logInfo(final String msg) {
        log(Log.INFO, msg);
    }

    public static void logWarn(final String msg) {
        log(Log.WARN, msg);
    }

    public static void logError(final String msg) {
        log(Log.ERROR, msg);
    }

    private static void log(final int priority, final String msg) {
        // Drops DEBUG and the lower VERBOSE level while debugEnabled is false; a null or empty
        // message is dropped at every level.
        if(!debugEnabled && priority <= Log.DEBUG) return;
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        switch (priority) {
            case Log.ERROR:
                Log.e("MTMap", msg);
                break;
            case Log.INFO:
                Log.i("MTMap", msg);
                break;
            case Log.VERBOSE:
                Log.v("MTMap", msg);
                break;
            case Log.WARN:
                Log.w("MTMap", msg);
                break;
            case Log.DEBUG:
                Log.d("MTMap", msg);
                break;
            // Any priority not listed above falls back to a warning.
            default:
                Log.w("MTMap", msg);
                break;
        }
    }
}
