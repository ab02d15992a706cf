/*
 * Names cache files by the computeMD5 result for the URL, adding a short extension taken from the
 * URL when one sits after its last slash.
 */
package com.dianping.imagemanager.video.cache.file;

import android.text.TextUtils;

import com.dianping.imagemanager.video.cache.ProxyCacheUtils;

public class Md5FileNameGenerator implements FileNameGenerator {

    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(final String url) {
        String extension = getExtension(url);
        String name = ProxyCacheUtils.computeMD5(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    private String getExtension(final String url) {
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // Keeps the text after the last dot only if that dot follows the last slash and at most
        // four characters remain: "/v.mp4" gives "mp4", "/v.mp4?a=1" gives "", and a trailing dot
        // gives "".
        return dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length() ?
                url.substring(dotIndex + 1, url.length()) : "";
    }
}
