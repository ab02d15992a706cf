/*
 * Stores one string under a single preference key in a private preferences file named after the
 * given name, so each name keeps its own value. load returns null before any save and after clear.
 */
package com.dianping.nvnetwork.tunnel.Encrypt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the tunnel's session key between runs, in the app's shared preferences.
 */
public class AndroidCacheSecureInfo {

    private static final String KEY = "secure_info";
    private final SharedPreferences prefs;

    public AndroidCacheSecureInfo(Context context) {
        this(context, "nvtunnel");
    }

    public AndroidCacheSecureInfo(Context context, String name) {
        prefs = context.getSharedPreferences("nvnetwork_secure_" + name, Context.MODE_PRIVATE);
    }

    public String load() {
        return prefs.getString(KEY, null);
    }

    public void save(String info) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so save returns before the write lands.
        prefs.edit().putString(KEY, info).apply();
    }

    public void clear() {
        prefs.edit().remove(KEY).apply();
    }
}
