/*
 * Keeps one LRU memory cache per business name in a shared static map. Each cache is created on
 * the first request for its name and then reused, so every caller using the same name shares one
 * cache.
 */
package com.dianping.cache.memory;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Map;

/**
 * Memory Cache的管理类.用于管理每种业务单独的MemoryCache.
 */
public class CacheManager {
    static {
        PaladinResources.register("ddc3f048b297057cb2eece07cc02c8c7");
    }

    public static Map<String, LruMemoryCache> caches = new HashMap<String, LruMemoryCache>();

    /**
     * A null or empty name returns null instead of a cache, so callers must check the result.
     */
    public static MemoryCache getCache(String cacheName) {
        if (TextUtils.isEmpty(cacheName)) {
            return null;
        }
        LruMemoryCache cache = caches.get(cacheName);
        if (cache == null) {
            // 默认值为30
            cache = new LruMemoryCache(30);
            // Storing the new cache means later calls with the same name get this instance rather
            // than a fresh one.
            caches.put(cacheName, cache);
        }
        return cache;
    }
}
