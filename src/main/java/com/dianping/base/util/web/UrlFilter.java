package com.dianping.base.util.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Pictures given to the photo screens as data URLs (data:image/...;base64,...).
 */
public class UrlFilter {

    public static boolean isImageDataUrl(String url) {
        return url != null && url.startsWith("data:image/");
    }

    /** Decodes the base64 part of a data URL; null when it is not a picture. */
    public static Bitmap decodeBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
