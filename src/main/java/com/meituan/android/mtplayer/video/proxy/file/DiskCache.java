package com.meituan.android.mtplayer.video.proxy.file;

/**
 * How the proxy cache bounds the files it keeps on disk.
 */
public interface DiskCache {
}
