/*
 * Stores one simulate ID string in the switchaccount shared preferences behind a lazily created
 * singleton. A read returns an empty string when no ID is set.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.paladin.b;

public class AccountSimulateHelper {
    private static AccountSimulateHelper instance;

    private SharedPreferences preferences;

    static {
        b.a("4bdfdcd8dc8db6fd1f40f6c617bf1246");
    }

    public static AccountSimulateHelper getInstance(Context context) {
        if(instance == null) {
            synchronized (AccountSimulateHelper.class) {
                if(instance == null) {
                    instance = new AccountSimulateHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only the Context from the first getInstance call is used to open the preferences.
     */
    private AccountSimulateHelper(Context context) {
        preferences = context.getSharedPreferences("switchaccount", Context.MODE_PRIVATE);
    }

    public void setSimulateID(String simulateId) {
        preferences.edit().putString("simulateID", simulateId).apply();
    }

    public String getSimulateId() {
        return preferences.getString("simulateID", "");
    }

    public void clear() {
        // commit() writes synchronously, unlike the apply() in setSimulateID, so the cleared state
        // is saved before clear returns.
        preferences.edit().clear().commit();
    }
}
