/*
 * Callback that receives the cache file, its URL and the percentage cached.
 */
package com.dianping.imagemanager.video.cache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
