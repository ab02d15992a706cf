/*
 * Process-wide wrapper that reads and writes int and string values under string keys in a store
 * named mtplatform_update_pref. The singleton is created on the first getInstance call, and the
 * store is opened lazily on first access and reused afterwards.
 */
package com.meituan.android.uptodate.util;

import android.content.Context;

import com.meituan.android.cipstorage.m;

public class UpdatePrefs {

    private static UpdatePrefs instance;
    private m prefs;
    private Context context;

    static {
        com.meituan.android.paladin.b.a("e8331f53bea7ee7ec296417d45a7826d");
    }

    private UpdatePrefs(Context context) {
        // The application context is kept when available, so the singleton does not hold on to an
        // activity passed by its first caller.
        this.context = ((context.getApplicationContext() != null) ? context.getApplicationContext() : context );
    }

    public static UpdatePrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdatePrefs.class) {
                if (instance == null) {
                    instance = new UpdatePrefs(context);
                }
            }
        }
        return instance;
    }

    public void putInt(String key, int value) {
        getPrefs().a(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return getPrefs().b(key, defaultValue);
    }

    public void putString(String key, String value) {
        getPrefs().a(key, value);
    }

    public String getString(String key) {
        return getPrefs().b(key, (String) null);
    }

    private m getPrefs() {
        if (prefs == null) {
            // Opened with mode 0 only once; every put and get goes through this cached handle.
            prefs = m.a(context, "mtplatform_update_pref", 0);
        }
        return prefs;
    }
}
