/*
 * Builds a cache file name from a URL: the string from ProxyCacheUtils.computeMD5, plus the URL's
 * extension when getExtension finds a short one after the last slash.
 */
package com.dianping.videoview.cache.file;

import android.text.TextUtils;

import com.dianping.videoview.cache.ProxyCacheUtils;
import com.meituan.android.paladin.b;

public class Md5FileNameGenerator implements FileNameGenerator {
    static {
        b.a("1767a2a84f79b12bd01840b47d2566f5");
    }

    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String extension = getExtension(url);
        String name = ProxyCacheUtils.computeMD5(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    private String getExtension(String url) {
        String extension;
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // A dot after the last slash followed by at most MAX_EXTENSION_LENGTH characters counts:
        // for "a/v.mp4" (length 7, dot at 3) 3+2+4=9 > 7 gives "mp4"; a trailing dot gives "", so
        // generate returns the bare name.
        if (dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length()) {
            extension = url.substring(dotIndex + 1, url.length());
        } else {
            extension = "";
        }
        return extension;
    }
}
