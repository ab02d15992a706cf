/*
 * Extends the animated WebP decoder with a first frame that is built once and shared through the
 * image memory cache under a key set by the caller. getFirstFrame tries a weak reference, then the
 * cache, and only then renders frame 0 of the decoded image into a new ARGB_8888 bitmap, storing
 * it in both places. clear runs the superclass clear and then drops the weak reference.
 */
package com.dianping.imagemanager.animated.webp;

import android.graphics.Bitmap;

import com.dianping.animated.webp.AnimatedWebpDecoder;
import com.dianping.animated.webp.WebPFrame;
import com.dianping.imagemanager.animated.DPAnimatedImageDecoder;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.cache.memory.ImageMemoryCacheCenter;
import com.dianping.imagemanager.image.resource.BitmapResourceWrapper;
import com.dianping.imagemanager.utils.Log;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

public class DPAnimatedWebpDecoder extends AnimatedWebpDecoder implements DPAnimatedImageDecoder {

    static {
        b.a("97553141397e13808193d15c1385f4c1");
    }

    private final static String TAG = DPAnimatedWebpDecoder.class.getSimpleName();

    /**
     * Weak, so a collected bitmap is fetched again from the cache rather than pinned here.
     */
    private WeakReference<Bitmap> firstFrame;
    private String firstFrameCacheKey;

    @Override
    public synchronized Bitmap getFirstFrame() {
        if (firstFrame != null && firstFrame.get() != null) {
            return firstFrame.get();
        }
        BitmapResourceWrapper bitmapResourceWrapper = ImageMemoryCacheCenter.getInstance()
                .get(firstFrameCacheKey, CacheBucket.DEFAULT, false, true, false, 0, 0);
        Bitmap bitmap = bitmapResourceWrapper == null ? null : bitmapResourceWrapper.getResource();
        if (bitmap != null) {
            firstFrame = new WeakReference<>(bitmap);
            return bitmap;
        }

        // Status is set from the image state before rendering: no image gives 2 and an image with
        // no frames gives 1. A status of 4 left by an earlier clear is rejected as well.
        if (webPImage == null) {
            status = 2;
        } else if (webPImage.getFrameCount() <= 0) {
            status = 1;
        }

        if (status == 1 || status == 2 || status == 4) {
            Log.d(TAG, "Unable to decode frame, status=" + status);
            return null;
        } else {
            status = 0;
        }

        WebPFrame webPFrame = webPImage.getFrame(0);
        int width = webPImage.getWidth();
        int height = webPImage.getHeight();

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            webPFrame.renderFrame(width, height, newBitmap);
        } finally {
            // Disposed in finally so the frame is released even when rendering throws.
            webPFrame.dispose();
        }

        // Stored both weakly and in the cache, so later calls take the first path while the bitmap
        // lives and the cache path after that.
        firstFrame = new WeakReference<>(newBitmap);
        ImageMemoryCacheCenter.getInstance()
                .putToLruResourceCache(firstFrameCacheKey, CacheBucket.DEFAULT, newBitmap, true, newBitmap.getWidth(),
                        newBitmap.getHeight());
        return newBitmap;
    }

    @Override
    public void setFirstFrameCacheKey(String cacheKey) {
        firstFrameCacheKey = cacheKey;
    }


    @Override
    public synchronized void clear() {
        // Only the weak reference is dropped; a cached first frame stays reachable by its key.
        super.clear();
        firstFrame = null;
    }
}
