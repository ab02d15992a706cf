/*
 * Holds a lazily created singleton map of debug strings; the debug panel's close button clears it.
 */
package com.dianping.nvnetwork.debug;

import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

public class NvCache {

    static {
        b.a("561433d248459a2a182e3a0294e8c09a");
    }

    private static NvCache INSTANCE = null;
    private final Map<String, String> mCache;

    public static NvCache getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NvCache();
        }
        return INSTANCE;
    }

    private NvCache() {
        mCache = new HashMap<>();
    }

    public void put(String key, String value) {
        mCache.put(key, value);
    }

    public String get(String key) {
        return mCache.get(key);
    }

    /**
     * Besides emptying the map, drops the singleton, so the next getInstance() builds a fresh
     * empty instance.
     */
    public void clear() {
        mCache.clear();
        INSTANCE = null;
    }
}
