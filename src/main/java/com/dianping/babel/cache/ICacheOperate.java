package com.dianping.babel.cache;

/**
 * A store of cached entries keyed by string.
 */
public interface ICacheOperate {
    Cache get(String key);

    /** Stores the entry; a positive result means it was written to disk. */
    int put(Cache cache);

    void remove(String key);

    void clear();
}
