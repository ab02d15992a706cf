/*
 * Wraps Android's LruCache as a MemoryCache keyed by string. sizeOf is not overridden, so capacity
 * counts entries: with 30, adding a 31st key evicts the least recently used entry.
 */
package com.dianping.cache.memory;

import android.util.LruCache;

import com.meituan.android.paladin.PaladinResources;

/**
 * 基于LruCache的Memory Cache实现
 */
class LruMemoryCache implements MemoryCache<Object> {
    static {
        PaladinResources.register("4ed7334bd7d619f954166e2d8fab0580");
    }

    private LruCache<String, Object> cache;
    private int capacity;

    LruMemoryCache(int capacity) {
        this.capacity = capacity;
        this.cache = new LruCache<String, Object>(capacity);
    }

    @Override
    public void put(String resKey , Object resData) {
        // LruCache.put throws NullPointerException on a null key or value, so such puts are
        // silently ignored instead.
        if (resKey == null || resData == null) {
            return;
        }

        cache.put(resKey , resData);
    }

    @Override
    public Object get(String resKey) {
        // A null key returns null here because LruCache.get would throw on it.
        if (resKey == null) {
            return null;
        }

        return cache.get(resKey);
    }

    @Override
    public void clear() {
        // Removes every entry, but the cache stays usable with the same capacity.
        cache.evictAll();
    }
}
