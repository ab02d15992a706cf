package com.dianping.cache.memory;

/**
 * A named memory cache of a bounded size: values by key.
 */
public interface GenericMemoryCache<T> {
    void put(String key, T value);

    T get(String key);

    T remove(String key);

    void clearAll();

    /** Changes the bound; entries over it are dropped, least recently used first. */
    void resizeCache(int newSize);

    int getCurrentSize();
}
