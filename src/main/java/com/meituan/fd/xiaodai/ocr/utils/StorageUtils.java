package com.meituan.fd.xiaodai.ocr.utils;

import android.os.StatFs;

import java.io.File;

/** Whether a folder's storage has room for a file. */
public final class StorageUtils {
    private StorageUtils() {
    }

    /** The folder (made if missing) has room for the given bytes. */
    public static boolean hasEnoughSpace(String dir, long bytes) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        StatFs stat = new StatFs(folder.getPath());
        return stat.getAvailableBytes() > bytes;
    }
}
