package com.meituan.doraemon.sdk.utils;

import com.meituan.android.mrn.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Unpacks a mini-app package into a folder.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * @return the name of the package's top folder, or null when the file can't be unpacked
     */
    public static String unzip(String zipFilePath, String outputFolderPath) {
        File zipFile = new File(zipFilePath);
        if (!zipFile.isFile() || !ZipUtil.unzip(zipFile, new File(outputFolderPath))) {
            return null;
        }
        try {
            return ZipUtil.getRootFileName(new FileInputStream(zipFile));
        } catch (IOException e) {
            return null;
        }
    }
}
