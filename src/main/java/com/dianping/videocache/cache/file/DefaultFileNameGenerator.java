/*
 * Builds a cache file name from the CacheKeyUtils key of a URL, appending the URL's extension when
 * getExtension finds one.
 */
package com.dianping.videocache.cache.file;

import android.text.TextUtils;

import com.dianping.videocache.cache.CacheKeyUtils;

public class DefaultFileNameGenerator implements FileNameGenerator {
    static {
        com.meituan.android.paladin.b.a("f30959ded5633f58749cbf4c8a74175f");
    }
    @Override
    public String generate(String url) {
        String extension = getExtension(url);
        String name = CacheKeyUtils.getKey(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    private String getExtension(String url) {
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        return dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + 4 > url.length() ? url.substring(dotIndex + 1, url.length()) : "";
    }

}
