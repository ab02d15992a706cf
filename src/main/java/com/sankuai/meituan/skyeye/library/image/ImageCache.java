/*
 * Keeps a static LRU cache capped at 1024 and a timeout, 300 by default, that setCacheTimeout
 * replaces.
 */
package com.sankuai.meituan.skyeye.library.image;

import android.util.LruCache;

import com.meituan.android.paladin.b;

public class ImageCache {
    static {
        b.a("89ab5fd9e26a1b8cb71f9e207b052d9a");
    }

    private static LruCache cache = new LruCache<>(1024);
    private static long cacheTimeout = 300;

    /**
     * A null argument throws when it is unboxed.
     */
    public static void setCacheTimeout(Long cacheTimeout) {
        ImageCache.cacheTimeout = cacheTimeout;
    }
}
