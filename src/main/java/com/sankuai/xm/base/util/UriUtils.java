package com.sankuai.xm.base.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Checks on media URIs.
 */
public class UriUtils {
    /** A content or file URI with a path. */
    public static boolean isValid(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            return false;
        }
        String scheme = uri.getScheme();
        return "content".equals(scheme) || "file".equals(scheme);
    }
}
