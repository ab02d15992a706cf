package com.dianping.videocache.cache;

import com.dianping.videoview.cache.ProxyCacheUtils;

/**
 * The key a video's url is cached and counted under: the MD5 of the url.
 */
public class CacheKeyUtils {

    public static String getKey(String url) {
        return ProxyCacheUtils.computeMD5(url);
    }
}
