package com.dianping.base.web.utils;

import java.io.File;

/**
 * A file's size in a unit: 1 bytes, 2 KB, 3 MB, 4 GB.
 */
public class FileSizeFormatter {
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /** The size of the file at the path in the unit; 0 for a missing file. */
    public static double getFileSize(String path, int sizeType) {
        File file = path == null ? null : new File(path);
        long bytes = file != null && file.isFile() ? file.length() : 0;
        switch (sizeType) {
            case SIZETYPE_KB:
                return bytes / 1024.0;
            case SIZETYPE_MB:
                return bytes / (1024.0 * 1024);
            case SIZETYPE_GB:
                return bytes / (1024.0 * 1024 * 1024);
            default:
                return bytes;
        }
    }

    public static double format(String path, int sizeType) {
        return getFileSize(path, sizeType);
    }
}
