package com.sankuai.xm.ui.util;

import com.sankuai.xm.base.util.FileUtils2;

/**
 * The MIME type a file message names for its file.
 */
public class FileMimeType {

    public static String getMIMEType(String path) {
        return FileUtils2.getMimeType(path);
    }
}
