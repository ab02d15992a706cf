/*
 * Contract for marking a cache file as used; touch may throw IOException.
 */
package com.dianping.imagemanager.video.cache.file;

import java.io.File;
import java.io.IOException;

public interface DiskUsage {

    void touch(File file) throws IOException;
}
