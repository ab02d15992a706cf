/*
 * Keeps named in-memory caches in a static map, creating one with a 30-entry capacity the first
 * time a non-empty name is requested. It can also empty every cache it has created.
 */
package com.dianping.cache.memory;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GenericMemoryCacheCenter {

    public static Map<String, GenericMemoryCacheImpl> instanceMap;

    static {
        b.a("ddc3f048b297057cb2eece07cc02c8c7");
        instanceMap = new HashMap<>();
    }

    /**
     * Returns null for a null or empty name. Otherwise repeated calls with the same name return
     * the same instance.
     */
    public static GenericMemoryCache getInstance(String cacheName) {
        if (TextUtils.isEmpty(cacheName)) {
            return null;
        }

        GenericMemoryCacheImpl cache = instanceMap.get(cacheName);
        if (cache == null) {
            cache = new GenericMemoryCacheImpl(30);
            instanceMap.put(cacheName, cache);
        }
        return cache;
    }


    /**
     * Empties every cache but keeps each one registered, so getInstance later returns the same,
     * now empty, object.
     */
    public static void clearAllMemoryCache() {
        Collection<GenericMemoryCacheImpl> caches =  instanceMap.values();
        for (GenericMemoryCacheImpl useCache : caches) {
            useCache.clearAll();
        }
    }

}
