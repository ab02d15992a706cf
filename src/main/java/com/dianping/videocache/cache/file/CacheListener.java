/*
 * Callback handed the cache file when FileCache closes or completes it.
 */
package com.dianping.videocache.cache.file;

import java.io.File;
import java.io.IOException;

public interface CacheListener {
    void onCompleted(File file) throws IOException;
}
