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

    /** The media type its name tells ("image/png" for a .png), or null. */
    private static String getMimeType(Uri uri) {
        return uri == null ? null : FileUtils2.getMimeType(uri.getPath());
    }

    /** A picture of a kind the picker offers (its name tells an image type). */
    public static boolean isSupportedImage(Uri uri) {
        String mimeType = getMimeType(uri);
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isGif(Uri uri) {
        return "gif".equals(PathUtils.getSuffix(uri == null ? null : uri.getPath()));
    }

    /**
     * Whether the uri's media type is among the given ones: a type ("image/png") or its kind
     * ("image"), as in "[image, video]".
     */
    public static boolean isMimeTypeMatched(String mediaType, Uri uri) {
        String mimeType = getMimeType(uri);
        if (TextUtils.isEmpty(mediaType) || mimeType == null) {
            return false;
        }
        return mediaType.contains(mimeType) || mediaType.contains(mimeType.substring(0, mimeType.indexOf('/')));
    }
}
