package com.sankuai.xm.base.util;

import android.content.Context;
import android.net.Uri;

import com.dianping.base.web.utils.MediaPathResolver;

/**
 * Paths of the files the IM sends: the local path a picked uri names, and a file's suffix.
 */
public class PathUtils {

    /** The file path of a file:// or content:// uri; null when it has none. */
    public static String getPath(Context context, Uri uri) {
        return MediaPathResolver.getPath(context, uri);
    }

    /** The part after the name's last dot, lower case; "" when there is none. */
    public static String getSuffix(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
    }
}
