/*
 * Static pass-through wrappers over android.util.Log. Each wrapper writes only when isLoggable
 * returns true. Because isLoggable returns a constant false, none of these calls reaches Log.
 */
package com.dianping.videocache.tools;

import android.util.Log;

import com.meituan.android.paladin.b;

public class VideoCacheLogger {
    static {
        b.a("163ee9861ebeb92f0c64f59b7abb3648");
    }

    private static String TAG = "VideoCache";

    public static void debug(String tag, String msg) {
        if (isLoggable()) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (isLoggable()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (isLoggable()) {
            Log.w(tag, msg, tr);
        }
    }

    public static void error(String tag, String msg) {
        if (isLoggable()) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (isLoggable()) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Every wrapper above checks this gate. Changing this one return value turns logging on for
     * all of them at once.
     */
    public static boolean isLoggable() {
        return false;
    }
}
