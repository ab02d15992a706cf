/*
 * Process-wide LRU store of byte arrays by key. android.util.LruCache counts entries by default,
 * so it holds at most five arrays and evicts the least recently used. Every access is synchronized
 * and returns false or null while the config turns memory caching off.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.util.LruCache;

import com.dianping.imagemanager.base.ImageConfig;

/**
 * 字节流内存缓存
 */
public class ByteArrayMemoryCache {

    static {
        com.meituan.android.paladin.b.a("c988b8f581ecca3a836c56af7e58fb82");
    }

    public static ByteArrayMemoryCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        final static ByteArrayMemoryCache INSTANCE = new ByteArrayMemoryCache();
    }

    private LruCache<String, byte[]> cache;

    private ByteArrayMemoryCache() {
        // Capacity five counts entries, not bytes.
        int sizeInCache = 5;
        initCache(sizeInCache);
    }

    private void initCache(int sizeInCache) {
        cache = new LruCache<>(sizeInCache);
    }

    private LruCache<String, byte[]> getCache() {
        if (cache == null) {
            int sizeInCache = 5;
            initCache(sizeInCache);
        }
        return cache;
    }

    public synchronized boolean put(String key, byte[] gifs) {
        if (!ImageConfig.getInstance().isMemCacheEnabled()) {
            return false;
        }
        
        // android.util.LruCache rejects null keys, so they are turned away here first.
        if (key == null) {
            return false;
        }

        getCache().put(key, gifs);
        return true;
    }

    public synchronized byte[] get(String key) {
        if (!ImageConfig.getInstance().isMemCacheEnabled()) {
            return null;
        }
        
        if (key == null) {
            return null;
        }

        byte[] gif = getCache().get(key);
        // The remove is a no-op for a missing key; a miss just returns null.
        if (gif == null) {
            getCache().remove(key);
            return null;
        }
        return gif;
    }

    public synchronized void clear() {
        getCache().evictAll();
    }
}
