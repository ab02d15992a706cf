package com.dianping.prenetwork;

/**
 * How a prefetched result is kept, by its index in a config's "cacheMode": DEFAULT (0) serves it
 * once and keeps it 10 seconds unless the config says longer; UPDATE (1) keeps serving it and
 * refreshes it after each use.
 */
public enum PrefetchCacheMode {
    DEFAULT,
    UPDATE
}
