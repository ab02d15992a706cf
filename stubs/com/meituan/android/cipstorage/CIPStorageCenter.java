package com.meituan.android.cipstorage;

import android.content.Context;

/**
 * Stand-in for the CIP storage SDK's storage center under its readable name: the same named
 * key-value store as m (kept in the app's SharedPreferences).
 */
public class CIPStorageCenter {

    private final m store;

    private CIPStorageCenter(m store) {
        this.store = store;
    }

    public static CIPStorageCenter getInstance(Context context, String name) {
        return new CIPStorageCenter(m.a(context, name, 2));
    }

    public boolean putBoolean(String key, boolean value) {
        return store.a(key, value);
    }

    public boolean putInt(String key, int value) {
        return store.a(key, value);
    }

    public boolean putString(String key, String value) {
        return store.a(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        return store.b(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return store.b(key, defaultValue);
    }
}
