/*
 * Writes debug messages through Log.e, but only while the enabled flag is true; it starts as
 * false.
 */
package com.meituan.android.mss.utils;

import android.util.Log;

import com.meituan.android.paladin.PaladinResources;

public class LogUtils2 {

    static {
        PaladinResources.register("3fc6def47340c58228107b3e56324443");
    }

    private static boolean enabled = false;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }

    }
}
