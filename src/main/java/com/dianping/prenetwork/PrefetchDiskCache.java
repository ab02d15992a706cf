/*
 * Wraps a named key-value storage handle, created with the app's version code, to save, read and
 * remove string values by key for the prefetch code. isLoaded() reports only whether the first
 * method of the listener passed at construction has run.
 */
package com.dianping.prenetwork;

import android.content.Context;

import com.meituan.android.cipstorage.ae;
import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.p;
import com.meituan.android.common.statistics.utils.AppUtil;

/**
 * CIP存储
 */
public class PrefetchDiskCache {
    private m cache;
    private boolean loaded = false;
    private p storage;

    static {
        com.meituan.android.paladin.b.a("e54c2ebc465c78f2685505ac2c0e73c6");
    }

    /**
     * Integer.parseInt throws NumberFormatException if the app version code is not a plain decimal
     * string. In that case construction fails and no storage handle is created.
     */
    public PrefetchDiskCache(Context context) {
        cache = m.a(context, "pre_network_cache", 2,
                Integer.parseInt(AppUtil.getVersionCode(context)), new ae() {
                    @Override
                    public void a(m storageCenter, int i, int newVersion) {
                        loaded = true;
                    }

                    @Override
                    public void b(m storageCenter, int i, int newVersion) {
                        storageCenter.g();
                    }
                });
        // This one storage value is passed to every read, write and remove below.
        storage = p.a;
    }

    public boolean saveString(String key, String jsonStr) {
        return cache.a(key, jsonStr, storage);
    }

    public String getString(String key) {
        return cache.b(key, (String) null, storage);
    }

    public void removeString(String key) {
        cache.b(key, storage);
    }

    public boolean isLoaded() {
        return loaded;
    }
}
