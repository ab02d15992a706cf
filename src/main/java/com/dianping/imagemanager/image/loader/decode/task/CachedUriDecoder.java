/*
 * Puts a shared in-memory byte cache in front of the content read that UriDecoder does, keyed by
 * the URI string.
 */
package com.dianping.imagemanager.image.loader.decode.task;

import com.dianping.imagemanager.image.cache.memory.ByteArrayMemoryCache;
import com.dianping.imagemanager.imagedecode.UriDecoder;

public class CachedUriDecoder extends UriDecoder {
    static {
        com.meituan.android.paladin.b.a("043d43c9e710ec04b3bc3818ac6bde40");
    }

    public CachedUriDecoder(String uriString) {
        super(uriString);
    }

    @Override
    public byte[] getBytes(boolean format) {
        byte[] bytes = null;
        if (format) {
            bytes = ByteArrayMemoryCache.getInstance().get(uriString);
        }
        if (bytes == null) {
            bytes = super.getBytes(format);
            if (bytes != null && format) {
                ByteArrayMemoryCache.getInstance().put(uriString, bytes);
            }
        }
        return bytes;
    }
}
