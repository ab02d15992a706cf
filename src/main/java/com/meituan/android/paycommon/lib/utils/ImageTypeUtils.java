package com.meituan.android.paycommon.lib.utils;

import android.net.Uri;
import android.text.TextUtils;

/** Picture addresses of the pay screens. */
public class ImageTypeUtils {

    /**
     * The address of the picture in WebP, which the image server makes from any of its pictures
     * when the name ends in ".webp"; an address off that server, or one already WebP, stays.
     */
    public static String getWebpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null || path.endsWith(".webp") || !(path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg"))) {
            return url;
        }
        return uri.buildUpon().path(path + ".webp").build().toString();
    }
}
