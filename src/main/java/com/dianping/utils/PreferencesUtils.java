/*
 * Reads and writes single values in one private SharedPreferences file named after the app's
 * package, so callers holding any Context of the same app share one store. Each reader returns the
 * given default when the key is absent, and each writer saves its value in its own edit.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain values kept in the app's own preferences file (named after its package).
 */
public class PreferencesUtils {

    /**
     * The file is looked up again on every call rather than kept in a field; within one process
     * Android returns the same instance for the same name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // A key that holds a value of another type makes this throw ClassCastException instead of
        // returning the default.
        return prefs(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
