/*
 * Contract for saving and looking up SourceInfo by URL, with release ending its use.
 */
package com.dianping.imagemanager.video.cache.sourcestorage;

import com.dianping.imagemanager.video.cache.SourceInfo;

public interface SourceInfoStorage {

    SourceInfo get(String url);

    void put(String url, SourceInfo sourceInfo);

    void release();
}
