/*
 * Hands out one cache per bucket, created on first request and reused on later calls. It
 * initialises DPCache once and excludes every bucket folder from expired-cache clearing.
 */
package com.dianping.gryphon;

import android.content.Context;

import com.dianping.cache.DPCache;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class GPCacheWrapper {

    static {
        b.a("9f0ecd34821c1b2f92126864a597aede");
    }

    private static HashMap<GPCacheBucket, GPCache> bucketCacheHashMap = new HashMap<>();

    static boolean hasInited = false;

    public static GPCache getInstance(GPCacheBucket bucket) {
        // A null bucket falls back to DEFAULT, so callers passing null share that bucket's cache.
        if (bucket == null) {
            bucket = GPCacheBucket.DEFAULT;
        }
        GPCache cache = bucketCacheHashMap.get(bucket);
        if (cache == null) {
            cache = new GPCacheImpl(bucket);
            bucketCacheHashMap.put(bucket, cache);
        }
        return cache;
    }

    public static void init(Context context) {
        // Once hasInited is set, later calls do nothing.
        if (!hasInited) {
            DPCache.init(context);
            for (GPCacheBucket bucket : GPCacheBucket.values()) {
                DPCache.getInstance().addIgnoreCategoryWhileClearExpiredCache(bucket.subFolder);
            }
            hasInited = true;
        }
    }

}
