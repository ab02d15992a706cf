/*
 * Static helpers that read and write MRN's string and boolean settings in the CIP store named by
 * CHANNEL. Each call looks the store up again from the given context, so callers keep no store of
 * their own and need no setup call first.
 */
package com.meituan.android.mrn.common;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

/**
 * MRN's own key-value settings (debug switches, cached Horn configs), kept in one CIP store.
 */
public final class MRNCIPStorageCenter {

    /**
     * Store name shared by every getter and setter here; changing it points all of them at a
     * different store.
     */
    private static final String CHANNEL = "mrn_default";

    private MRNCIPStorageCenter() {
    }

    public static CIPStorageCenter getMRNCIPStorageCenter(Context context) {
        return CIPStorageCenter.getInstance(context, CHANNEL);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getMRNCIPStorageCenter(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        getMRNCIPStorageCenter(context).putString(key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getMRNCIPStorageCenter(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getMRNCIPStorageCenter(context).putBoolean(key, value);
    }
}
