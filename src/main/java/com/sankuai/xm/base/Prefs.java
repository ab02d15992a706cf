/*
 * Wraps one SharedPreferences file for the SDK behind a singleton. init stores the preferences
 * once and ignores later calls. Every reader and writer first copies the volatile field into a
 * local, so a concurrent init cannot change it between the null check and the call. The static
 * accessors expose the raw preferences for callers that build their own edits.
 */
package com.sankuai.xm.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.sankuai.xm.extend.ConfigFile;

/**
 * The SDK's settings file (shared preferences), opened by init with any context; until then
 * reads give the defaults, writes are dropped and edit() is null.
 */
public class Prefs implements ConfigFile {
    private static final String NAME = "xm_sdk_prefs";
    private static final Prefs INSTANCE = new Prefs();

    private volatile SharedPreferences preferences;

    public static Prefs getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two first calls cannot both open the file. A null context, or a file
     * that is already open, leaves the state unchanged. The application context is used when
     * present, otherwise the given context.
     */
    public synchronized void init(Context context) {
        if (preferences == null && context != null) {
            preferences = context.getApplicationContext() != null
                    ? context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)
                    : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Both static accessors return the same field, which is null before init.
     */
    public static SharedPreferences getPreferences() {
        return INSTANCE.preferences;
    }

    public static SharedPreferences getSharedPreferences() {
        return INSTANCE.preferences;
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }

    /** Writes at once, unlike apply. */
    public static boolean save(SharedPreferences.Editor editor) {
        // Returns false when there is no editor, as before init, or when commit fails.
        return editor != null && editor.commit();
    }

    public SharedPreferences.Editor edit() {
        SharedPreferences sp = preferences;
        return sp == null ? null : sp.edit();
    }

    @Override
    public String getString(String key, String defVal) {
        SharedPreferences sp = preferences;
        return sp == null ? defVal : sp.getString(key, defVal);
    }

    @Override
    public int getInt(String key, int defVal) {
        SharedPreferences sp = preferences;
        return sp == null ? defVal : sp.getInt(key, defVal);
    }

    @Override
    public long getLong(String key, long defVal) {
        SharedPreferences sp = preferences;
        return sp == null ? defVal : sp.getLong(key, defVal);
    }

    @Override
    public void put(String key, String val) {
        // Each put and remove opens its own editor and applies it asynchronously; before init the
        // write is dropped without any error.
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putString(key, val).apply();
        }
    }

    @Override
    public void put(String key, int val) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putInt(key, val).apply();
        }
    }

    @Override
    public void put(String key, long val) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putLong(key, val).apply();
        }
    }

    @Override
    public void remove(String key) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.remove(key).apply();
        }
    }
}
