package com.meituan.android.mrn.common;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.StorageType;

/**
 * The bundle updater's own settings (its check interval, when it last checked, the debug
 * check-now switch), kept in one CIP store apart from MRN's other settings.
 */
public final class MRNUpdateCIPStorageCenter {

    private static final String CHANNEL = "mrn_update";

    private MRNUpdateCIPStorageCenter() {
    }

    private static CIPStorageCenter store(Context context) {
        return CIPStorageCenter.getInstance(context, CHANNEL);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return store(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        store(context).setBoolean(key, value);
    }

    public static void setInteger(Context context, String key, int value) {
        store(context).setInteger(key, value);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return store(context).getLong(key, defaultValue, StorageType.DEFAULT);
    }

    public static void setLong(Context context, String key, long value) {
        store(context).setLong(key, value, StorageType.DEFAULT);
    }
}
