/*
 * Measures the internal data partition from Environment.getDataDirectory() with StatFs,
 * multiplying the block size by the total or available block count to give bytes. Each public
 * method builds a fresh StatFs, so nothing is cached. The private helpers use the long-returning
 * StatFs methods from API 18 (JELLY_BEAN_MR2) and the int ones before it.
 */
package com.meituan.metrics.sys;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

class StorageInfo {

    static {
        com.meituan.android.paladin.b.a("90863ef68a9622109ff61cfa585a0227");
    }

    /**
     * 获取内部存储空间大小
     */
    static long getTotalSize() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = getBlockSize(fs);
        long totalNum = getBlockCount(fs);

        // Multiplied as long, so int values from older devices are widened first; for example,
        // 4096-byte blocks × 1,000,000 blocks = 4,096,000,000 bytes.
        return blockSize * totalNum;
    }

    /**
      * 获取内部存储空间可用大小
      */
    static long getAvailableSize() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = getBlockSize(fs);
        long avliableNum = getAvailableBlocks(fs);
        // StatFs counts as available only the blocks usable by apps, so this can be below the free
        // total.
        return blockSize * avliableNum;
    }

    private static long getAvailableBlocks(StatFs fs) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? fs.getAvailableBlocksLong() : fs.getAvailableBlocks();
    }

    private static long getBlockSize(StatFs fs) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? fs.getBlockSizeLong() : fs.getBlockSize();
    }

    private static long getBlockCount(StatFs fs) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? fs.getBlockCountLong() : fs.getBlockCount();
    }

}
