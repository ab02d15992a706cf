package com.sankuai.xm.uinfo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's settings of the user-info module (versions of the star list and user
 * settings), one file per uid and app; init opens it, until then reads give the defaults and the
 * put methods give null.
 */
public class USharedPreference {
    private static final USharedPreference INSTANCE = new USharedPreference();

    private volatile SharedPreferences preferences;

    public static USharedPreference getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, long uid, short appid) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = app.getSharedPreferences("xm_sdk_uinfo_" + uid + "_" + appid, Context.MODE_PRIVATE);
    }

    /** Closes the file; reads give the defaults until init opens one again. */
    public static void releaseInstance() {
        INSTANCE.preferences = null;
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }

    public int getInt(String key, int defVal) {
        SharedPreferences sp = preferences;
        return sp == null ? defVal : sp.getInt(key, defVal);
    }

    public String getString(String key, String defVal) {
        SharedPreferences sp = preferences;
        return sp == null ? defVal : sp.getString(key, defVal);
    }

    public SharedPreferences.Editor putInt(String key, int value) {
        SharedPreferences sp = preferences;
        return sp == null ? null : sp.edit().putInt(key, value);
    }

    public SharedPreferences.Editor putString(String key, String value) {
        SharedPreferences sp = preferences;
        return sp == null ? null : sp.edit().putString(key, value);
    }
}
