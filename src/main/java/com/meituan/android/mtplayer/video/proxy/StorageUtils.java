package com.meituan.android.mtplayer.video.proxy;

import android.content.Context;

import java.io.File;

/**
 * Where the proxy cache keeps its files: the root is a folder in the app's own cache directory;
 * the cache directory is one on external storage, or null when there is none.
 */
final class StorageUtils {
    private static final String DIR_NAME = "mtplayer-cache";

    private StorageUtils() {
    }

    static File getRootDirectory(Context context) {
        return new File(context.getCacheDir(), DIR_NAME);
    }

    static File getCacheDirectory(Context context) {
        File external = context.getExternalCacheDir();
        return external == null ? null : new File(external, DIR_NAME);
    }
}
