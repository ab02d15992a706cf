/*
 * Puts a shared in-memory byte cache in front of the file read that FileDecoder does, keyed by the
 * path string.
 */
package com.dianping.imagemanager.image.loader.decode.task;

import com.dianping.imagemanager.image.cache.memory.ByteArrayMemoryCache;
import com.dianping.imagemanager.imagedecode.FileDecoder;

public class CachedFileDecoder extends FileDecoder {
    static {
        com.meituan.android.paladin.b.a("840278d86d1f7b5fb74ac37c61467e68");
    }

    public CachedFileDecoder(String path) {
        super(path);
    }

    @Override
    public byte[] getBytes(boolean format) {
        byte[] bytes = null;
        if (format) {
            bytes = ByteArrayMemoryCache.getInstance().get(path);
        }
        if (bytes == null) {
            bytes = super.getBytes(format);
            if (bytes != null && format) {
                ByteArrayMemoryCache.getInstance().put(path, bytes);
            }
        }
        return bytes;
    }
}
