/*
 * Wraps Android's LruCache with String keys, counting size in entries because sizeOf is not
 * overridden. Null keys are ignored, and so are null values on put.
 */
package com.dianping.cache.memory;

import android.os.Build;
import android.util.LruCache;

import com.meituan.android.paladin.b;

import java.util.Map;
import java.util.Set;

class GenericMemoryCacheImpl implements GenericMemoryCache<Object> {

    private LruCache<String, Object> innerCache;

    private int maxSize;

    static {
        b.a("4ed7334bd7d619f954166e2d8fab0580");
    }

    GenericMemoryCacheImpl(int maxSize) {
        this.maxSize = maxSize;
        innerCache = new LruCache<String, Object>(maxSize);
    }

    @Override
    public void put(String key, Object value) {
        // LruCache throws on null keys or values, so such puts are dropped.
        if (key == null || value == null) {
            return;
        }

        innerCache.put(key, value);

    }

    @Override
    public Object get(String key) {
        if (key == null) {
            return null;
        }
        return innerCache.get(key);
    }

    @Override
    public Object remove(String key) {
        if (key == null) {
            return null;
        }
        return innerCache.remove(key);
    }

    @Override
    public void clearAll() {
        innerCache.evictAll();
    }

    @Override
    public void resizeCache(int newSize) {
        // Sizes of zero or less, and the current size, are ignored.
        if (newSize <= 0 || newSize == maxSize) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            innerCache.resize(newSize);
        } else {
            // LruCache.resize is unavailable before API 21, so copy entries into a new cache
            LruCache<String, Object> resizeCache = new LruCache<>(newSize);

            // The snapshot lists entries from least to most recently used, so copying in that
            // order keeps their recency. When shrinking, the new cache evicts the oldest first.
            // For example, 30 entries resized to 10 keep the 10 most recently used.
            Map<String, Object> snapMap = innerCache.snapshot();
            Set<String> keys =  snapMap.keySet();
            for (String key : keys) {
                Object value = innerCache.get(key);
                resizeCache.put(key, value);
            }

            innerCache.evictAll();
            innerCache = resizeCache;
        }

        maxSize = newSize;
    }

    @Override
    public int getCurrentSize() {
        // Counts entries, since each entry has size 1 by default.
        return innerCache.size();
    }
}
