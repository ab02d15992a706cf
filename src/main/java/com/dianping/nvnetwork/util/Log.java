package com.dianping.nvnetwork.util;

import com.dianping.nvnetwork.NVGlobal;

/**
 * The NV network's log: debug and info lines only while NVGlobal debug is on; warnings and
 * errors always.
 */
public class Log {

    private static final String PREFIX = "nvnetwork.";

    public static void d(String tag, String msg) {
        if (NVGlobal.debug()) {
            android.util.Log.d(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (NVGlobal.debug()) {
            android.util.Log.i(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d("nv", msg);
    }

    public static void i(String msg) {
        i("nv", msg);
    }

    public static void w(String msg) {
        w("nv", msg);
    }

    public static void e(String msg) {
        e("nv", msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        android.util.Log.w(PREFIX + tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(PREFIX + tag, String.valueOf(msg), t);
    }

    /** Whether lines of this android.util.Log level are written: debug and info only while debugging. */
    public static boolean isLoggable(int level) {
        return NVGlobal.debug() || level >= android.util.Log.WARN;
    }
}
