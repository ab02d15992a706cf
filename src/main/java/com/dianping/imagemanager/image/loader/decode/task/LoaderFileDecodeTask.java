/*
 * Extends file decoding with a memory cache for animated image bytes, keyed by the file path.
 */
package com.dianping.imagemanager.image.loader.decode.task;

import com.dianping.imagemanager.image.cache.memory.AnimatedImageDataCache;
import com.dianping.imagemanager.imagedecode.FileDecodeTask;
import com.meituan.android.paladin.b;

public class LoaderFileDecodeTask extends FileDecodeTask {
    static {
        b.a("840278d86d1f7b5fb74ac37c61467e68");
    }

    public LoaderFileDecodeTask(String path) {
        super(path);
    }

    @Override
    public byte[] getRawData(boolean isGif) {
        byte[] rawData = null;
        if (isGif) {
            rawData = AnimatedImageDataCache.getInstance().get(rawFilePath);
        }
        // A cache miss, or any non-GIF request, reads the file through the parent. Only non-null
        // GIF bytes are stored, so a failed read is tried again on the next call.
        if (rawData == null) {
            rawData = super.getRawData(isGif);
            if (rawData != null && isGif) {
                AnimatedImageDataCache.getInstance().put(rawFilePath, rawData);
            }
        }
        return rawData;
    }
}
