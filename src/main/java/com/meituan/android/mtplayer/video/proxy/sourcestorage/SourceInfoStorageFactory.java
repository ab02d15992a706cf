package com.meituan.android.mtplayer.video.proxy.sourcestorage;

import android.content.Context;

import com.dianping.videocache.cache.sourcestorage.NoSourceInfoStorage;
import com.dianping.videocache.cache.sourcestorage.SourceInfoStorage;

/**
 * The store of the proxy cache's source facts (length, mime type) by url: none is kept here, so
 * each source is asked again.
 */
public final class SourceInfoStorageFactory {
    private SourceInfoStorageFactory() {
    }

    public static SourceInfoStorage newSourceInfoStorage(Context context) {
        return new NoSourceInfoStorage();
    }
}
