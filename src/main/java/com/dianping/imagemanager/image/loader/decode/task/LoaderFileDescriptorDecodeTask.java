/*
 * Adds the same memory cache for animated image bytes to content-URI decoding, keyed by the raw
 * path string rather than the parsed Uri.
 */
package com.dianping.imagemanager.image.loader.decode.task;

import com.dianping.imagemanager.image.cache.memory.AnimatedImageDataCache;
import com.dianping.imagemanager.imagedecode.FileDescriptorDecodeTask;
import com.meituan.android.paladin.b;

public class LoaderFileDescriptorDecodeTask extends FileDescriptorDecodeTask {
    static {
        b.a("043d43c9e710ec04b3bc3818ac6bde40");
    }

    public LoaderFileDescriptorDecodeTask(String path) {
        super(path);
    }

    @Override
    public byte[] getRawData(boolean isGif) {
        byte[] rawData = null;
        if (isGif) {
            rawData = AnimatedImageDataCache.getInstance().get(rawPath);
        }
        // Non-GIF requests skip the cache and always read the content. A null result is never
        // stored, so later GIF calls go back to the source.
        if (rawData == null) {
            rawData = super.getRawData(isGif);
            if (rawData != null && isGif) {
                AnimatedImageDataCache.getInstance().put(rawPath, rawData);
            }
        }
        return rawData;
    }
}
