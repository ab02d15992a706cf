/*
 * Stores one simulated id string in the "switchaccount" SharedPreferences file. Access goes
 * through a lazily built, double-checked singleton, so only the Context passed on the first
 * getInstance call is used.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SimulateIdStore {
    private static volatile SimulateIdStore instance;
    private SharedPreferences preferences;

    static {
        com.meituan.android.paladin.b.a("4bdfdcd8dc8db6fd1f40f6c617bf1246");
    }

    public static SimulateIdStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SimulateIdStore.class) {
                if (instance == null) {
                    instance = new SimulateIdStore(context);
                }
            }
        }
        return instance;
    }

    private SimulateIdStore(Context context) {
        preferences = context.getSharedPreferences("switchaccount", Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk asynchronously. The value is visible to getSimulateId at once.
     */
    public void setSimulateId(String str) {
        preferences.edit().putString("simulateID", str).apply();
    }

    /**
     * Returns an empty string when nothing is stored.
     */
    public String getSimulateId() {
        return preferences.getString("simulateID", "");
    }

    /**
     * Wipes the whole "switchaccount" file, not only this key, and commit writes it synchronously.
     */
    public void clearSimulateId() {
        preferences.edit().clear().commit();
    }
}
