package com.meituan.fd.xiaodai.ocr.utils;

import com.dianping.util.FileUtils;

/** MD5 of the face SDK's downloaded files. */
public final class Md5Utils {
    private Md5Utils() {
    }

    /** The file's MD5 as lowercase hex, or null when it cannot be read. */
    public static String getFileMd5(String path) {
        return FileUtils.md5sum(path);
    }
}
