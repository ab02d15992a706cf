package com.meituan.android.common.horn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

/**
 * Stand-in for the maker's Horn remote-configuration SDK (not published; its configuration server
 * is outside). A registered or asked key is answered, on the main thread, with the configuration
 * this device keeps for it (SharedPreferences "horn_cache", key = the Horn key): success true with
 * the text when there is one, success false with null when there is none. Nothing is fetched.
 */
public final class Horn {

    static final String CACHE = "horn_cache";

    private static Context appContext;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Horn() {
    }

    public static synchronized void init(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Asks for the key's configuration; the callback hears it (see the class comment). */
    public static void register(String key, HornCallback callback) {
        answer(key, callback);
    }

    /**
     * Asks for the key's configuration with the query values the server would choose it by (app
     * version, city, ...); they choose nothing here.
     */
    public static void register(String key, HornCallback callback, Map<String, Object> query) {
        answer(key, callback);
    }

    /**
     * Fetches the key's configuration ahead of its first use; nothing is fetched here, so a later
     * register hears what this device keeps.
     */
    public static void preload(String key) {
    }

    /** The key's configuration as this device keeps it. */
    public static void accessCache(String key, HornCallback callback) {
        answer(key, callback);
    }

    /** The key's configuration as this device keeps it, at once; null when there is none. */
    public static String accessCache(String key) {
        return cached(key);
    }

    /** Turns the SDK's debug mode on or off; it changes nothing here, since nothing is fetched. */
    public static void debug(Context context, boolean enabled) {
        init(context);
    }

    /** Debug mode for one key; as {@link #debug(Context, boolean)}. */
    public static void debug(Context context, String key, boolean enabled) {
        init(context);
    }

    private static void answer(String key, final HornCallback callback) {
        if (callback == null) {
            return;
        }
        final String config = cached(key);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onChanged(config != null, config);
            }
        });
    }

    private static synchronized String cached(String key) {
        if (appContext == null || TextUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }
}
