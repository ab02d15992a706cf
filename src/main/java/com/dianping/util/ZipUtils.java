package com.dianping.util;

import com.meituan.android.mrn.utils.ZipUtil;

import java.io.File;
import java.io.IOException;

/**
 * Unpacks a zip file into a folder.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /** Unpacks zipFile into outputDir; throws when it can't be unpacked. */
    public static void unzip(File zipFile, File outputDir) throws IOException {
        if (!ZipUtil.unzip(zipFile, outputDir)) {
            throw new IOException("cannot unpack " + zipFile);
        }
    }
}
