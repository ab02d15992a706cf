/*
 * One process-wide holder of a private preferences file. init opens the file once, and each reader
 * copies the volatile reference into a local before use. The null check and the read therefore see
 * the same reference, so a call racing init gets either the default or the opened file.
 */
package com.sankuai.xm.login.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login module's settings file (last server address, corporation and the like), opened by
 * init; until then reads give the defaults and edit() is null.
 */
public class LoginSharedPreference {
    private static final String NAME = "xm_sdk_login_prefs";
    private static final LoginSharedPreference INSTANCE = new LoginSharedPreference();

    private volatile SharedPreferences preferences;

    public static LoginSharedPreference getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized and guarded by the null check, so repeated or concurrent calls open the file
     * once; a null context is ignored. The application context is preferred so that the singleton
     * does not hold on to a shorter-lived context.
     */
    public synchronized void init(Context context) {
        if (preferences == null && context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            preferences = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Static and null-tolerant, so callers can pass edit()'s result straight in even before init
     * without checking it.
     */
    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }

    public SharedPreferences.Editor edit() {
        SharedPreferences sp = preferences;
        return sp == null ? null : sp.edit();
    }

    public String getString(String key, String defVal) {
        SharedPreferences sp = preferences;
        return sp == null ? defVal : sp.getString(key, defVal);
    }

    public int getInt(String key, int defVal) {
        SharedPreferences sp = preferences;
        return sp == null ? defVal : sp.getInt(key, defVal);
    }

    public long getLong(String key, long defVal) {
        SharedPreferences sp = preferences;
        return sp == null ? defVal : sp.getLong(key, defVal);
    }
}
