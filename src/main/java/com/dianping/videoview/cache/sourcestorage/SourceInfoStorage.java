/*
 * Contract for storing, looking up by URL, and releasing SourceInfo records.
 */
package com.dianping.videoview.cache.sourcestorage;

import com.dianping.videocache.cache.SourceInfo;

public interface SourceInfoStorage {
    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

    void release();
}
