package com.sankuai.android.share.util;

import android.text.TextUtils;

/**
 * Stand-in for the maker's share SDK (absent here): the full-size address of an image whose URL
 * names a thumbnail size as a path part ("/200.120/").
 */
public final class ImageUrlUtil {
    private ImageUrlUtil() {
    }

    public static String removeSizeSuffix(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replaceFirst("/\\d+\\.\\d+/", "/");
    }
}
