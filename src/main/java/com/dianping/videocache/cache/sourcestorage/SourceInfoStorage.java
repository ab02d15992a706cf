package com.dianping.videocache.cache.sourcestorage;

import com.dianping.videocache.cache.SourceInfo;

/**
 * Holds SourceInfo keyed by url, read with get and written with put.
 */
public interface SourceInfoStorage {

    /**
     * for retrieving information about cached media data
     */
    SourceInfo get(String url);

    /**
     * for caching information about media data
     */
    void put(String url ,SourceInfo sourceInfo);

    /**
     * release resources
     */
    void release();
}
