/*
 * Callback telling which file and URL have reached what cached percentage.
 */
package com.dianping.videocache.cache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
