/*
 * Adds a still-image cache on top of the WebP decoder it extends. getCachedBitmap() first looks
 * for the first frame in a weak reference, then in the shared memory cache under the URL. Failing
 * both, it renders frame 0 from the decoded image and stores the result in both places.
 */
package com.dianping.imagemanager.animated.webp;

import android.graphics.Bitmap;

import com.dianping.animated.webp.WebPDecoder;
import com.dianping.animated.webp.WebPFrame;
import com.dianping.imagemanager.animated.AnimatedImage;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.cache.memory.MemoryCacheManager;
import com.dianping.imagemanager.image.resource.BitmapResource;
import com.dianping.imagemanager.utils.ImageLog;

import java.lang.ref.WeakReference;

public class WebPImage extends WebPDecoder implements AnimatedImage {
    private static final String TAG;
    private WeakReference<Bitmap> cachedFrame;
    private String url;

    static {
        com.meituan.android.paladin.b.a("97553141397e13808193d15c1385f4c1");
        TAG = WebPImage.class.getSimpleName();
    }

    @Override
    public synchronized Bitmap getCachedBitmap() {
        if (cachedFrame != null && cachedFrame.get() != null) {
            return cachedFrame.get();
        }

        BitmapResource resource = MemoryCacheManager.getInstance()
                .get(url, CacheBucket.DEFAULT, false, true, false, 0, 0);
        Bitmap firstFrameBmp = resource != null ? resource.getBitmap() : null;

        // A cache hit is also kept in the weak reference, so the next call skips the cache lookup.
        if (firstFrameBmp != null) {
            cachedFrame = new WeakReference<>(firstFrameBmp);
            return firstFrameBmp;
        }

        // 1 = no frame to decode, 2 = no decoded image, 4 = released
        if (webpImage == null) {
            status = 2;
        } else if (webpImage.getFrameCount() <= 0) {
            status = 1;
        }
        // A status of 4 left by release() also ends here, but only after both caches have missed.
        if (status == 1
                || status == 2
                || status == 4) {
            ImageLog.debug(TAG, "Unable to decode frame, status=" + status);
            return null;
        } else {
            status = 0;

            // Frame 0 is drawn at the image's full width and height into a fresh ARGB bitmap,
            // which becomes the still image for this URL.
            WebPFrame frame = webpImage.getFrame(0);

            int frameWidth = webpImage.getWidth();
            int frameHeight = webpImage.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);

            frame.renderFrame(frameWidth, frameHeight, bitmap);
            cachedFrame = new WeakReference<>(bitmap);
            MemoryCacheManager.getInstance()
                    .put(url, CacheBucket.DEFAULT, bitmap, true, bitmap.getWidth(), bitmap.getHeight());
            return bitmap;
        }

    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public synchronized void release() {
        // The parent's release runs first; dropping the weak reference sends the next
        // getCachedBitmap() back to the memory cache.
        super.release();
        cachedFrame = null;
    }
}
