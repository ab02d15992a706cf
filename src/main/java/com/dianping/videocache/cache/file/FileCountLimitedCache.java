/*
 * Limits a cache by number of files: shouldKeep answers true while the running total count is at
 * most maxCount, which the constructor requires to be positive.
 */
package com.dianping.videocache.cache.file;

import java.io.File;

public class FileCountLimitedCache extends LimitedCache {
    static {
        com.meituan.android.paladin.b.a("6270f8e3e91b0631933645f3a7a5a0c4");
    }
    private final int maxCount;

    public FileCountLimitedCache(int maxCount) {
        if (maxCount <= 0) {
            throw new IllegalArgumentException("Max count must be positive number!");
        }
        this.maxCount = maxCount;
    }

    @Override
    protected boolean shouldKeep(File file, long totalSize, int totalCount) {
        return totalCount <= maxCount;
    }

}
