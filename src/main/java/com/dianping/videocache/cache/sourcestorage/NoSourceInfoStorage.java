/*
 * Stores nothing: get returns null for every URL, and put and release do nothing.
 */
package com.dianping.videocache.cache.sourcestorage;

import com.dianping.videocache.cache.SourceInfo;
import com.meituan.android.paladin.b;

public class NoSourceInfoStorage implements SourceInfoStorage {

    static {
        b.a("2da110704d9074eb2ca25bccc652eab7");
    }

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
