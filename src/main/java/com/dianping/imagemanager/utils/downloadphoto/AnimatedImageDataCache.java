/*
 * Process-wide store of raw animated image bytes keyed by URL, backed by an LruCache and reached
 * through getInstance.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.util.LruCache;

public class AnimatedImageDataCache {

    private static final String TAG = "AnimatedImageDataCache";

    /**
     * LruCache counts each entry as 1 unless sizeOf is overridden, so this limits the cache to
     * five arrays rather than bytes; adding a sixth evicts the least recently used.
     */
    private static final int DEFAULT_MEMORY_SIZE = 5;

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily without locking.
     */
    private static class AnimatedImageDataCacheInnerClass {
        static final AnimatedImageDataCache INSTANCE = new AnimatedImageDataCache();
    }

    public static AnimatedImageDataCache getInstance() {
        return AnimatedImageDataCacheInnerClass.INSTANCE;
    }

    private LruCache<String, byte[]> cache;

    private AnimatedImageDataCache() {
        initMemorySize(DEFAULT_MEMORY_SIZE);
    }

    private void initMemorySize(int maxSize) {
        cache = new LruCache<>(maxSize);
    }

    private LruCache<String, byte[]> cache() {
        if (cache == null) {
            initMemorySize(DEFAULT_MEMORY_SIZE);
        }
        return cache;
    }

    /**
     * A null URL is rejected and reported with false; every public method synchronizes on the
     * instance.
     */
    public synchronized boolean put(String url, byte[] data) {
        if (url == null) {
            return false;
        } else {
            cache().put(url, data);
            return true;
        }
    }

    public synchronized byte[] get(String url) {
        if (url == null) {
            return null;
        } else {
            byte[] data = cache().get(url);
            if (data == null) {
                cache().remove(url);
                return null;
            } else {
                return data;
            }
        }
    }

    public synchronized void clear() {
        cache().evictAll();
    }
}
