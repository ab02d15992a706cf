package com.dianping.cache.memory;

/**
 * A memory cache of one business: values by key.
 */
public interface MemoryCache<T> {
    void put(String key, T value);

    T get(String key);

    void clear();
}
