package com.dianping.gryphon;

/**
 * Told when an asynchronous GPCache read ends: the cache, the key asked for and the data (null when
 * there was none).
 */
public interface GetCacheCallback {
    void onGetFinish(GPCache cache, String key, byte[] data);
}
