/*
 * Storage that keeps nothing: get always returns null, put discards its arguments and release does
 * nothing, so every URL looks unknown.
 */
package com.dianping.videoview.cache.sourcestorage;

import com.dianping.videocache.cache.SourceInfo;
import com.meituan.android.paladin.b;

/**
 * @description null Storage
 */
public class NoSourceInfoStorage implements SourceInfoStorage {
    static {
        b.a("823069bcc1d67e4e8790365b33038cb9");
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
