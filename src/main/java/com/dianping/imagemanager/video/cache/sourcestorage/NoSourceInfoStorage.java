/*
 * Storage that keeps nothing: get always returns null, and put and release do nothing, so every
 * lookup misses.
 */
package com.dianping.imagemanager.video.cache.sourcestorage;

import com.dianping.imagemanager.video.cache.SourceInfo;

public class NoSourceInfoStorage implements SourceInfoStorage {

    @Override
    public SourceInfo get(String url) {
        return null;
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
    }

    @Override
    public void release() {

    }
}
