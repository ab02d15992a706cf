package com.dianping.web.zeus.utils;

import android.content.Context;

import com.dianping.base.util.web.WebCacheManager;

/**
 * The pages' key-value cache under the names the Zeus bridge uses: the app's
 * {@link WebCacheManager}, whose stored form carries each value's expiry.
 */
public class ACache {
    private final WebCacheManager cache;

    private ACache(WebCacheManager cache) {
        this.cache = cache;
    }

    public static ACache get(Context context) {
        return new ACache(WebCacheManager.getInstance(context));
    }

    public void put(String key, String value) {
        cache.put(key, value);
    }

    /** Keeps the value for the given seconds. */
    public void put(String key, String value, int saveTime) {
        cache.put(key, value, saveTime);
    }

    /** The stored form of the key's value (with its expiry); null when there is none. */
    public String getAsString(String key) {
        return cache.getValue(key);
    }

    /** The value in a stored form. */
    public String clearDateInfo(String stored) {
        return cache.decodeValue(stored);
    }

    /** Whether a stored form is past its expiry. */
    public boolean isDue(String stored) {
        return cache.isExpired(stored);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void clear() {
        cache.clear();
    }
}
