package com.meituan.fd.xiaodai.base.utils;

import com.meituan.android.mrn.utils.ZipUtil;

import java.io.File;

/** Unpacks a downloaded zip into a folder. */
public final class ZipUtils {
    private ZipUtils() {
    }

    /** Whether every entry was unpacked. */
    public static boolean unzip(String zipPath, String outputDir) {
        return ZipUtil.unzip(new File(zipPath), new File(outputDir));
    }
}
