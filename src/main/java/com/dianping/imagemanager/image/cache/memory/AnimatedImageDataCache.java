/*
 * Keeps the raw bytes of animated images in a process-wide LRU cache that is limited by entry
 * count (5 by default), not by bytes. Reads and writes are synchronized and do nothing when the
 * global memory cache switch is off. Memory usage is only a sum of array lengths, worked out on
 * request.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.util.LruCache;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.meituan.android.paladin.b;

/**
 * 对动图的原始数据进行缓存
 */
public class AnimatedImageDataCache {
    private static final String TAG = "AnimatedImageDataCache";
    private static final int DEFAULT_MEMORY_SIZE = 5;
    /**
     * No sizeOf is overridden, so each array counts as one entry whatever its length.
     */
    private LruCache<String, byte[]> cache;
    private long memoryUsage;

    static {
        b.a("c988b8f581ecca3a836c56af7e58fb82");
    }

    public static AnimatedImageDataCache getInstance() {
        return AnimatedImageDataCacheInnerClass.INSTANCE;
    }

    private static class AnimatedImageDataCacheInnerClass {
        /**
         * Holder-class idiom: the instance is created on the first getInstance call, and class
         * initialization makes that construction happen once and thread-safely.
         */
        static final AnimatedImageDataCache INSTANCE = new AnimatedImageDataCache();
    }

    private AnimatedImageDataCache() {
        initMemorySize(DEFAULT_MEMORY_SIZE);
    }

    private void initMemorySize(int i) {
        cache = new LruCache<>(i);
    }

    private LruCache<String, byte[]> cache() {
        if (null == cache) {    //兼容意外手段下未initMemorySize的场景
            initMemorySize(DEFAULT_MEMORY_SIZE);
        }
        return cache;
    }

    public synchronized boolean put(String key, byte[] data) {
        if (!DPImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return false;
        }

        if (null == key) {
            return false;
        }

        // Putting an existing key replaces the earlier array and makes it the most recent; the
        // platform LruCache rejects a null value with an exception.
        cache().put(key, data);
        return true;
    }

    public synchronized byte[] get(String key) {
        if (!DPImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return null;
        }

        if (null == key) {
            return null;
        }

        byte[] saved = cache().get(key);
        if (saved == null) {
            cache().remove(key);
            return null;
        }
        return saved;
    }

    public synchronized void clear() {
        cache().evictAll();
    }

    /**
     * Reports the freshly summed byte usage together with the LruCache's own counters.
     */
    public String toDebugInfo() {
        StringBuilder builder = new StringBuilder("<animated image data>:\n current memory usage (in bytes) = ");
        builder.append(getMemoryUsage(true)).append("\n current entry counts = ");
        builder.append(cache.size()).append("\n max entry counts = ");
        builder.append(cache.maxSize()).append("\n createCount = ");
        builder.append(cache.createCount()).append("\n putCount = ");
        builder.append(cache.putCount()).append("\n hitCount = ");
        builder.append(cache.hitCount()).append("\n missCount = ");
        builder.append(cache.missCount()).append("\n evictionCount = ");
        builder.append(cache.evictionCount());

        return builder.toString();
    }

    /**
     * Not synchronized. When asked to calculate, it sums the lengths over a snapshot copy and
     * stores the result; otherwise it returns the last stored value. Example: entries of 1,000 and
     * 2,500 bytes give 3,500.
     */
    public long getMemoryUsage(boolean shouldCalculateImmediate) {
        if (shouldCalculateImmediate) {
            long usage = 0;
            for (byte[] data : cache.snapshot().values()) {
                if (data == null) {
                    continue;
                }

                usage += data.length;
            }

            memoryUsage = usage;
        }

        return memoryUsage;
    }
}
