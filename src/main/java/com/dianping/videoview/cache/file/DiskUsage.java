/*
 * Single-method contract that receives a cache File and may fail with IOException.
 */
package com.dianping.videoview.cache.file;

import java.io.File;
import java.io.IOException;

public interface DiskUsage {
    void touch(File file) throws IOException;
}
