/*
 * Recognises URIs with the "knb-media" scheme and extracts the real address they wrap in their
 * "url" query parameter, returning null when the input is not such a URI or has no usable value.
 */
package com.dianping.photo.util;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class MediaUriUtils {
    static {
        b.a("cd860d053fbe150dc21fbb31bfd18e95");
    }

    public static boolean isKnbMedia(String str) {
        try {
            // Any failure while parsing, such as a null string, is treated as not a knb-media URI.
            return isKnbMedia(Uri.parse(str));
        } catch (Throwable th) {
            return false;
        }
    }

    public static boolean isKnbMedia(Uri uri) {
        return TextUtils.equals(uri.getScheme(), "knb-media");
    }

    public static String getKnbMediaUrl(String str) {
        if (!isKnbMedia(str)) {
            return null;
        }
        Uri parse = Uri.parse(str);
        // Opaque URIs carry no query parameters, and asking one for a parameter would throw, so
        // they yield null.
        if (!parse.isHierarchical()) {
            return null;
        }
        str = parse.getQueryParameter("url");
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return str;
    }
}
