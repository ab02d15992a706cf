package com.meituan.android.mtplayer.audio.util;

/**
 * The address the notification loads its artwork from: a scheme-relative address ("//host/...")
 * gets https; any other stays as it is.
 */
public final class ImageUrlUtils {
    private ImageUrlUtils() {
    }

    public static String convert(String url) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }
}
