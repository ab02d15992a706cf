/*
 * Decodes animated GIF data held in memory and renders its frames one at a time into a single
 * reusable bitmap. Separately, it produces a static first frame through BitmapFactory and the
 * shared image memory cache. A read call loads the bytes and clears earlier state, then decodes
 * and caches the first frame under the key set beforehand. It then builds a GifInfoHandle over a
 * direct buffer and records the size and frame count. Callers step with advance and fetch pixels
 * with getNextFrame, while the integer status field records the outcome of reads, renders and
 * clear.
 */
package com.dianping.imagemanager.animated.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.imagemanager.animated.DPAnimatedImageDecoder;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.cache.memory.ImageMemoryCacheCenter;
import com.dianping.imagemanager.image.resource.BitmapResourceWrapper;
import com.dianping.util.Log;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class DPGifDecoder implements DPAnimatedImageDecoder {

    static {
        b.a("d8a388b9c03068fcdfb3028b028e4628");
    }

    private final static String TAG = DPGifDecoder.class.getSimpleName();

    /**
     * Index of the current frame. A value of -1 means advance has not been called since the last
     * read or reset, and getNextFrame refuses to render in that state.
     */
    private int framePointer = -1;

    /**
     * top-level GIF Information handle
     */
    private GifInfoHandle gifInfoHandle;

    private int mFrameCount;

    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Held weakly; once the bitmap is collected, lookups fall back to the memory cache under
     * firstFrameCacheKey.
     */
    private WeakReference<Bitmap> firstFrame;
    private String firstFrameCacheKey;

    private int status;
    /**
     * The single bitmap that every getNextFrame call renders into and returns, so a returned frame
     * is overwritten by the next render and recycled by clear.
     */
    private Bitmap processBitmap;

    @Override
    public int getWidth() {
        return gifInfoHandle != null ? gifInfoHandle.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return gifInfoHandle != null ? gifInfoHandle.getHeight() : 0;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void advance() {
        // Steps with wraparound from the -1 start: for 3 frames the pointer goes -1, 0, 1, 2, 0.
        framePointer = (framePointer + 1) % getFrameCount();
    }

    @Override
    public int getDelay(int n) {
        return gifInfoHandle != null && n >= 0 ? gifInfoHandle.getFrameDuration(n) : 0;
    }

    @Override
    public int getNextDelay() {
        // Before the first advance the pointer is -1, so this yields 0 rather than asking the
        // handle for frame -1.
        return getFrameCount() > 0 && framePointer >= 0 ? getDelay(framePointer) : 0;
    }

    @Override
    public int getFrameCount() {
        return gifInfoHandle != null ? mFrameCount : 0;
    }

    @Override
    public int getCurrentFrameIndex() {
        return framePointer;
    }

    @Override
    public void resetFrameIndex() {
        framePointer = -1;
    }

    @Override
    public int getLoopCount() {
        return gifInfoHandle != null ? gifInfoHandle.getLoopCount() : 0;
    }

    @Override
    public synchronized Bitmap getNextFrame() {
        // A missing frame count or a pointer that has not yet been advanced sets status 1, which
        // the next check turns into a null result.
        if (mFrameCount <= 0 || framePointer < 0) {
            Log.d(TAG, "Unable to decode frame, frameCount=" + mFrameCount + ", framePointer=" + framePointer);
            status = 1;
        }
        if (status == 1 || status == 2) {
            Log.d(TAG, "Unable to decode frame, status=" + status);
            return null;
        } else {
            status = 0;
        }

        // Created on the first render at the size recorded by read, then reused for every later
        // frame.
        if (processBitmap == null) {
            processBitmap = generateBitmap();
        }

        gifInfoHandle.renderFrame(processBitmap);
        return processBitmap;
    }

    @Override
    public int read(InputStream inputStream, int contentLength) {
        // Rejects null or empty input up front with status 2, leaving the earlier decoder state
        // untouched.
        if (inputStream == null || contentLength <= 0) {
            return status = 2;
        }
        byte[] data = new byte[contentLength];
        try {
            // a single read may return fewer bytes than requested
            int offset = 0;
            int count;
            // Stops when the array is full or the stream returns -1. A stream shorter than
            // contentLength leaves the remaining bytes zero.
            while (offset < data.length && (count = inputStream.read(data, offset, data.length - offset)) != -1) {
                offset += count;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return status = 2;
        } finally {
            // The stream is closed here on every path, so the caller hands over ownership of it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return read(data);
    }

    @Override
    public void clear() {
        if (gifInfoHandle != null) {
            gifInfoHandle.recycle();
        }
        status = 4;
        if (processBitmap != null) {
            processBitmap.recycle();
            processBitmap = null;
        }
        // The cached copy is not removed, so getFirstFrame still looks it up by key after this.
        firstFrame = null;
    }

    @Override
    public int read(byte[] data) {
        try {
            // Clearing first releases any previous handle and render bitmap and drops the weak
            // first frame, so the cache lookup in decodeFirstFrame always runs from here.
            clear();
            decodeFirstFrame(data);
            // The bytes are copied into a direct buffer and rewound to position 0, so the handle
            // reads from the start.
            ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
            buffer.put(data);
            buffer.rewind();
            gifInfoHandle = new GifInfoHandle(buffer);
            imageWidth = gifInfoHandle.getWidth();
            imageHeight = gifInfoHandle.getHeight();
            mFrameCount = gifInfoHandle.getNumberOfFrames();
            framePointer = -1;
        } catch (Throwable th) {
            status = 2;
            return status;
        }
        status = 0;
        return status;
    }

    @Override
    public synchronized Bitmap getFirstFrame() {
        // Serves the weak copy if it is still alive, otherwise looks up the cache by key. A cache
        // hit is returned without being stored back in firstFrame.
        if (firstFrame != null && firstFrame.get() != null) {
            return firstFrame.get();
        }
        BitmapResourceWrapper bitmapResourceWrapper = ImageMemoryCacheCenter.getInstance()
                .get(firstFrameCacheKey, CacheBucket.DEFAULT, false, true, false, 0, 0);
        return bitmapResourceWrapper == null ? null : bitmapResourceWrapper.getResource();
    }

    /**
     * Fills firstFrame by trying the weak copy, then the memory cache, then a BitmapFactory decode
     * of the whole GIF byte array. That decode yields a static bitmap, which is cached under
     * firstFrameCacheKey.
     */
    private void decodeFirstFrame(byte[] data) {
        if (firstFrame != null && firstFrame.get() != null) {
            return;
        }
        BitmapResourceWrapper bitmapResourceWrapper = ImageMemoryCacheCenter.getInstance()
                .get(firstFrameCacheKey, CacheBucket.DEFAULT, false, true, false, 0, 0);
        Bitmap bitmap = bitmapResourceWrapper == null ? null : bitmapResourceWrapper.getResource();
        if (bitmap == null) {
            try {
                // decodeByteArray returns null when it cannot decode. That makes bitmap.getWidth
                // throw inside this try, so nothing is cached and firstFrame stays unset.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                ImageMemoryCacheCenter.getInstance()
                        .putToLruResourceCache(firstFrameCacheKey, CacheBucket.DEFAULT, bitmap, true,
                                bitmap.getWidth(), bitmap.getHeight());
            } catch (Exception e) {
                Log.e(TAG, "can't decode first frame using BitmapFactory");
            }
        }
        if (bitmap != null) {
            firstFrame = new WeakReference<>(bitmap);
        }
    }

    @Override
    public void setFirstFrameCacheKey(String cacheKey) {
        firstFrameCacheKey = cacheKey;
    }

    /**
     * Create empty {@link Bitmap} with transparent color
     *
     * @return empty bitmap
     */
    private Bitmap generateBitmap() {
        // Uses the dimensions captured by read; a width or height of 0 makes createBitmap throw.
        Bitmap newBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        return newBitmap;
    }
}
