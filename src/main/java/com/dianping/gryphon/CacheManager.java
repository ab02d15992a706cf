/*
 * Hands out one cache store per bucket, creating each on first request, and prepares DPCache once.
 */
package com.dianping.gryphon;

import android.content.Context;

import java.util.HashMap;

/**
 * <p>
 * Description: 缓存管理类
 */
public class CacheManager {
    /**
     * Lazily filled, plain HashMap, so each bucket maps to a single shared store.
     */
    private static HashMap<GPCacheBucket, CacheStore> cacheMap = new HashMap<>();
    static boolean initialized = false;

    static {
        com.meituan.android.paladin.b.a("9f0ecd34821c1b2f92126864a597aede");
    }

    /**
     * A null bucket maps to DEFAULT. Repeat calls with the same bucket return the same store.
     */
    public static CacheStore getCache(GPCacheBucket bucket) {
        if (bucket == null)
            bucket = GPCacheBucket.DEFAULT;
        CacheStore store = cacheMap.get(bucket);
        if (store == null) {
            store = new BucketCache(bucket);
            cacheMap.put(bucket, store);
        }
        return store;
    }

    /**
     * Runs once. It excludes every bucket's subfolder from DPCache's expired-cache clearing.
     */
    public static void initialize(Context context) {
        if (initialized) {
            return;
        }

        com.dianping.cache.DPCache.init(context);
        for (GPCacheBucket bucket : GPCacheBucket.values()) {
            com.dianping.cache.DPCache.getInstance().addIgnoreCategoryWhileClearExpiredCache(bucket.subFolder);
        }

        initialized = true;
    }
}
