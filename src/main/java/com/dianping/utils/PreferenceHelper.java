/*
 * Typed get and put helpers over one SharedPreferences file, opened lazily from the application
 * context and cached in a static field. setPrefsName switches the file name and drops the cached
 * instance, so the next getPrefs opens the new file. Every put commits synchronously and returns
 * whether the write succeeded.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceHelper {

    private static String prefsName = "com.example.ds";

    /**
     * An empty name or the current name is ignored, so the cached instance is kept unless the file
     * actually changes.
     */
    public static void setPrefsName(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (!prefsName.equals(name)) {
                prefsName = name;
                prefs = null;
            }
        }
    }

    static {
        com.meituan.android.paladin.b.a("4cd2a0184b6870d6df26c0bc02fb9ada");
    }

    private static SharedPreferences prefs;

    public static SharedPreferences getPrefs(Context context) {
        // Until prefs is cached, a null context leaves it null and the caller's get or edit call
        // then fails, so the first call needs a non-null context; after that the context is
        // ignored.
        if (prefs == null && context != null) {
            prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static boolean putString(Context context, String key, String value) {
        // commit blocks until the write finishes; every put method here follows this pattern.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * An absent key reads as null.
     */
    public static String getString3(Context context, String key) {
        return getString2(context, key, null);
    }

    public static String getString2(Context context, String key, String defValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt2(Context context, String key, int defValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, defValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * Returns -1 when the key is absent.
     */
    public static long getLong3(Context context, String key) {
        return getLong2(context, key, -1);
    }

    public static long getLong2(Context context, String key, long defValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * An absent key reads as false.
     */
    public static boolean getBoolean2(Context context, String key) {
        return getBoolean3(context, key, false);
    }

    public static boolean getBoolean3(Context context, String key, boolean defValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, defValue);
    }

}
