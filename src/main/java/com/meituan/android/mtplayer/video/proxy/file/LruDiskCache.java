package com.meituan.android.mtplayer.video.proxy.file;

/**
 * Bounds the proxy cache's files to a total size in bytes, the least recently used going first.
 */
public class LruDiskCache implements DiskCache {
    private final long maxSize;

    public LruDiskCache(long maxSize) {
        this.maxSize = maxSize;
    }
}
