/*
 * Contract for saving, fetching and clearing SourceInfo records, each keyed by its URL string.
 */
package com.dianping.videocache.cache.sourcestorage;

import com.dianping.videocache.cache.SourceInfo;

public interface SourceStorage {
    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

    void clear();
}
