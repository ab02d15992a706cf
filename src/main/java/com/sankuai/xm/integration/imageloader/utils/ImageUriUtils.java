package com.sankuai.xm.integration.imageloader.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * A picture's address as the image loader's uri: a url as it is, a path on the device as a file uri.
 */
public class ImageUriUtils {

    public static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return Uri.EMPTY;
        }
        Uri uri = Uri.parse(path);
        return uri.getScheme() != null ? uri : Uri.fromFile(new File(path));
    }
}
