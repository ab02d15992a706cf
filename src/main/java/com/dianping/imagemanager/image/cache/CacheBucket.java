/*
 * Defines image cache buckets, each with a day limit and a disk size limit given in megabytes.
 */
package com.dianping.imagemanager.image.cache;

public enum CacheBucket {
    DEFAULT(15, 200),
    ICON(30, 20),
    HOMEPAGE(15, 20);


    int cacheDayLimit;
    int maxDiskSize;

    CacheBucket(int cacheDayLimit, int maxDiskSizeWithMB) {
        this.cacheDayLimit = cacheDayLimit;
        // Shifting left by 10 twice multiplies by 1024 * 1024, so 200 MB becomes 209715200 bytes.
        this.maxDiskSize = maxDiskSizeWithMB << 10 << 10;
    }

    public int getCacheDayLimit() {
        return cacheDayLimit;
    }

    public int getMaxDiskSize() {
        return maxDiskSize;
    }
}
