package com.dianping.nvnetwork.cache;

/**
 * A store of cached answers keyed by string.
 */
public interface ICacheOperate {
    Cache get(String key);

    /** Stores the entry; a positive result means it was stored. */
    int put(Cache cache);

    void remove(String key);

    void clear();
}
