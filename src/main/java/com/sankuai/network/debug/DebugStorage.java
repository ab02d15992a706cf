/*
 * Chainable wrapper over one CIPStorageCenter table. The constructor obtains the storage for the
 * given context and table name. Each put method hands its key and value straight to that storage
 * and returns this wrapper, so several puts can be written as one chained expression.
 */
package com.sankuai.network.debug;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.paladin.PaladinResources;

/**
 * 本地存储工具类
 */
public class DebugStorage {
    static {
        PaladinResources.register("");
    }
    CIPStorageCenter storage;

    public DebugStorage(Context context, String table) {
        // Obtained once per wrapper; every put on this instance goes to this table.
        storage = CIPStorageCenter.getInstance(context, table);
    }

    public DebugStorage putBoolean(String key, boolean value) {
        storage.putBoolean(key, value);
        // Returning this lets calls chain, as in putInt(a, 1).putString(b, "x").
        return this;
    }

    public DebugStorage putInt(String key, int value) {
        storage.putInt(key, value);
        return this;
    }

    public DebugStorage putString(String key, String value) {
        storage.putString(key, value);
        return this;
    }

    public void clear() {
    }

    public DebugStorage apply() {
        return this;
    }

}
