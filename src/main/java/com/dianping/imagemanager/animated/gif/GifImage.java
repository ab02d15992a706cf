/*
 * Wraps a GIF decoder handle as an animated image. read() copies the encoded bytes into a direct
 * buffer, opens the handle, and records size and frame count. It also stores a still decode of the
 * same bytes in the shared memory cache under the URL. Playback is driven from outside: call
 * advance() before each getNextFrame(), which renders into one reused bitmap. The status field
 * carries the result of the last read or render, and release() frees the handle and bitmaps.
 */
package com.dianping.imagemanager.animated.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.imagemanager.animated.AnimatedImage;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.cache.memory.MemoryCacheManager;
import com.dianping.imagemanager.image.resource.BitmapResource;
import com.dianping.imagemanager.utils.ImageLog;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GifImage implements AnimatedImage {
    private static final String TAG;
    private GifInfoHandle gifHandle;
    private String url;
    // 0 = ok, 1 = no frame to decode, 2 = data could not be decoded, 4 = released
    private int status;
    private int frameCount;
    /**
     * -1 means no frame is selected yet; read() and resetFrameIndex() put it back here, and
     * getNextFrame() refuses to render until advance() moves it to 0 or beyond.
     */
    private int currentFrame = -1;
    /**
     * A single ARGB bitmap reused for every frame, so each getNextFrame() call overwrites the
     * pixels the previous call returned.
     */
    private Bitmap frameBitmap;
    private int width = 0;
    private int height = 0;
    /**
     * Held weakly, so the first-frame bitmap can still be reclaimed; the memory cache lookup in
     * getCachedBitmap() is the fallback.
     */
    private WeakReference<Bitmap> cachedFrame;

    static {
        b.a("d8a388b9c03068fcdfb3028b028e4628");
        TAG = GifImage.class.getSimpleName();
    }

    @Override
    public int getWidth() {
        return gifHandle != null ? gifHandle.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return gifHandle != null ? gifHandle.getHeight() : 0;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void advance() {
        // Wraps around: with 3 frames the index goes -1, 0, 1, 2, 0.
        currentFrame = (currentFrame + 1) % getFrameCount();
    }

    /**
     * Returns 0 when no handle exists or the index is negative, so callers can use the result
     * directly as a delay.
     */
    public int getFrameDelay(int currentFrame) {
        return gifHandle != null && currentFrame >= 0 ? gifHandle.getFrameDuration(currentFrame) : 0;
    }

    @Override
    public int getNextDelay() {
        return getFrameCount() > 0 && currentFrame >= 0 ? getFrameDelay(currentFrame) : 0;
    }

    @Override
    public int getFrameCount() {
        return gifHandle != null ? frameCount : 0;
    }

    @Override
    public void resetFrameIndex() {
        currentFrame = -1;
    }

    @Override
    public synchronized Bitmap getNextFrame() {
        // Either case marks the image as having no frame, and the status check just below then
        // returns null.
        if (frameCount <= 0 || currentFrame < 0) {
            ImageLog.debug(TAG, "Unable to decode frame, frameCount=" + frameCount
                    + ", framePointer=" + currentFrame);
            status = 1;
        }
        if (status == 1 || status == 2) {
            ImageLog.debug(TAG, "Unable to decode frame, status=" + status);
            return null;
        }
        // Reaching this point means a frame can be rendered, so the status goes back to 0.
        status = 0;
        if (frameBitmap == null) {
            frameBitmap = createFrameBitmap();
        }
        // The handle is given only the bitmap, not currentFrame, and draws into it in place.
        gifHandle.renderFrame(frameBitmap);
        return frameBitmap;
    }

    @Override
    public void release() {
        if (gifHandle != null) {
            gifHandle.recycle();
        }
        status = 4;
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        cachedFrame = null;
    }

    @Override
    public int read(byte[] data) {
        try {
            // Frees any previous handle and bitmaps first, so one object can read several images
            // in turn; this also drops the old cached-frame reference.
            release();
            // Uses the URL set through setUrl(), so setUrl() must come before read() for the still
            // frame to be cached under the right key.
            cacheFirstFrame(data);
            // The handle reads from a direct buffer holding a copy of the bytes; rewind() moves
            // the position back to 0 after put() has left it at the end.
            ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
            buffer.put(data);
            ((Buffer) buffer).rewind();
            GifInfoHandle gifInfoHandle = new GifInfoHandle(buffer);
            gifHandle = gifInfoHandle;
            width = gifHandle.getWidth();
            height = gifHandle.getHeight();
            frameCount = gifHandle.getNumberOfFrames();
            currentFrame = -1;
        } catch (Throwable ex) {
            // Any failure, errors as well as exceptions, ends with status 2 and return value 2;
            // the still frame may already be cached by then.
            status = 2;
            return 2;
        }
        status = 0;
        return 0;
    }

    @Override
    public synchronized Bitmap getCachedBitmap() {
        // Prefers the bitmap still held by the weak reference, then falls back to the memory cache
        // entry for the URL, and returns null when neither has it.
        if (cachedFrame != null && cachedFrame.get() != null) {
            return cachedFrame.get();
        }
        BitmapResource resource = MemoryCacheManager.getInstance()
                        .get(url, CacheBucket.DEFAULT, false, true, false, 0, 0);
        return resource != null ? resource.getBitmap() : null;
    }

    private void cacheFirstFrame(byte[] data) {
        if (cachedFrame != null && cachedFrame.get() != null) {
            return;
        }

        BitmapResource resource = MemoryCacheManager.getInstance()
                            .get(url, CacheBucket.DEFAULT, false, true, false, 0, 0);
        Bitmap firstFrameBmp = resource != null ? resource.getBitmap() : null;

        // Decodes only when the cache has no entry for this URL; an exception from decoding or
        // caching is logged and leaves the frame uncached.
        if (firstFrameBmp == null) {
            try {
                firstFrameBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                MemoryCacheManager.getInstance()
                    .put(url, CacheBucket.DEFAULT, firstFrameBmp, true, firstFrameBmp.getWidth(),
                            firstFrameBmp.getHeight());
            } catch (Exception ex) {
                ImageLog.error(TAG, "can't decode first frame using BitmapFactory");
            }
        }

        if (firstFrameBmp != null) {
            cachedFrame = new WeakReference<>(firstFrameBmp);
        }
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    private Bitmap createFrameBitmap() {
        // Uses the size recorded by read(); ARGB_8888 takes 4 bytes a pixel, so a 100x50 GIF needs
        // 20000 bytes.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

}
