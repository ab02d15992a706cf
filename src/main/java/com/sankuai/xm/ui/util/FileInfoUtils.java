package com.sankuai.xm.ui.util;

import com.sankuai.xm.base.util.PathUtils;

/**
 * What a file message says of its file.
 */
public class FileInfoUtils {

    /** The file's format, as a file message carries it: its suffix ("pdf", "doc", ...). */
    public static String getFileInfo(String path) {
        return PathUtils.getSuffix(path);
    }
}
