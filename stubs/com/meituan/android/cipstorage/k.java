package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's CIP storage SDK (its storage center under the short name its callers
 * use): a named key-value store kept in the app's SharedPreferences. a(...) writes, b(...) reads
 * with a default, b() clears the store.
 */
public class k {

    private final SharedPreferences prefs;

    private k(Context context, String name) {
        prefs = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences("cips_" + name, Context.MODE_PRIVATE)
                : context.getSharedPreferences("cips_" + name, Context.MODE_PRIVATE);
    }

    /** The store of the given name; mode is the SDK's process mode and changes nothing here. */
    public static k a(Context context, String name, int mode) {
        return new k(context, name);
    }

    public boolean a(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean a(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean a(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean b(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int b(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String b(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /** Removes every key of the store. */
    public boolean b() {
        return prefs.edit().clear().commit();
    }
}
