/*
 * Thin wrappers over android.util.Log that print only when IMBaseEnvironment.isDebugging is true,
 * so release builds stay silent without each caller checking the flag. Each wrapper keeps the
 * caller's own tag and forwards the message, plus the throwable in the exception variants, to the
 * matching Log level.
 */
package com.dianping.imagemanager.utils;

import android.util.Log;

import com.dianping.imagemanager.base.IMBaseEnvironment;

public class ImageLog {

    static {

        com.meituan.android.paladin.b.a("3da3d79f436c49e4a211c2bca691972c");
    }

    private static String TAG = "imagemanager";

    /**
     * Reads the same flag the wrappers check, so callers can skip building costly messages when
     * nothing would be printed.
     */
    public static boolean isEnabled() {
        return IMBaseEnvironment.isDebugging;
    }

    /**
     * Each method is a no-op unless IMBaseEnvironment.isDebugging is set. The flag is read on every
     * call, so it can change at runtime.
     */
    public static void debug(String tag, String message) {
        if (IMBaseEnvironment.isDebugging) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (IMBaseEnvironment.isDebugging) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (IMBaseEnvironment.isDebugging) {
            Log.w(tag, message);
        }
    }

    public static void warnWithException(String tag, String message, Throwable exception) {
        if (IMBaseEnvironment.isDebugging) {
            Log.w(tag, message, exception);
        }
    }

    public static void error(String tag, String message) {
        if (IMBaseEnvironment.isDebugging) {
            Log.e(tag, message);
        }
    }

    public static void errorWithException(String tag, String message, Throwable e) {
        if (IMBaseEnvironment.isDebugging) {
            Log.e(tag, message, e);
        }
    }
}
