/*
 * Reports free space in whole megabytes on the internal data volume and on external storage;
 * DBContext uses these figures to pick where the database goes.
 */
package com.meituan.android.common.holmes.db;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.meituan.android.paladin.PaladinResources;

import java.io.File;

public class DBUtil {

    static {
        PaladinResources.register("0fc9d4f47a0a58cbba4844fceaec795e");
    }

    public static long getInternalAvailableStorageSize() {
        File file = Environment.getDataDirectory();
        // Two divisions by 1024 turn bytes into whole megabytes, rounding down.
        return getAvailableSize(file) / 1024 / 1024;
    }

    public static long getExternalAvailableStorageSize() {
        File file = Environment.getExternalStorageDirectory();
        return getAvailableSize(file) / 1024 / 1024;
    }

    private static long getAvailableSize(File file) {
        StatFs stat = new StatFs(file.getPath());
        // Before API 18 only the int getters exist. Their results are held in long variables
        // before multiplying, so the byte count is computed in 64 bits.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            long availableBlocks = stat.getAvailableBlocksLong();
            long blockSize = stat.getBlockSizeLong();
            return availableBlocks * blockSize;
        }
    }
}
