/*
 * Keeps the SDK's appid and dpid under two string keys in one private SharedPreferences file,
 * behind one lazily built instance. Each getter returns null when its key was never written. Each
 * setter saves with apply, so the disk write happens in the background while later reads in the
 * process see the new value at once.
 */
package com.meituan.android.common.unionid.oneid.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one-id SDK's preferences: this app's appid and the device's one id (dpid).
 */
public class OneIdSharePref {

    private static final String PREFS = "oneid_shared_oneid";
    private static final String KEY_APPID = "local_appid";
    private static final String KEY_ONE_ID = "oneid_dpid";

    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile OneIdSharePref sInstance;
    private final SharedPreferences prefs;

    private OneIdSharePref(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static OneIdSharePref getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OneIdSharePref.class) {
                if (sInstance == null) {
                    // The application context is kept when there is one, so the singleton holds no
                    // Activity; only the first caller's context is used, later ones are ignored.
                    sInstance = new OneIdSharePref(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return sInstance;
    }

    public String getLocalAppid() {
        return prefs.getString(KEY_APPID, null);
    }

    public void setLocalAppid(String appid) {
        prefs.edit().putString(KEY_APPID, appid).apply();
    }

    public String getOneId() {
        return prefs.getString(KEY_ONE_ID, null);
    }

    public void setOneId(String oneId) {
        prefs.edit().putString(KEY_ONE_ID, oneId).apply();
    }
}
