/*
 * Decodes an animated WebP from bytes or a stream into a WebPImage and plays it back frame by
 * frame as Android bitmaps. Callers read the data first, then call advance before each
 * getNextFrame. The pointer starts at -1, so no frame is available until the first advance. Each
 * frame is composited into processBitmap, which keeps the previous picture so that partial frames
 * draw over it according to each frame's blend and disposal settings. The result is then copied
 * into outputBitmap, which is reused and returned.
 */
package com.dianping.imagemanager.animated.webp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dianping.imagemanager.animated.AnimatedImageDecoder;
import com.dianping.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AnimatedWebpDecoder implements AnimatedImageDecoder {

    private static final String TAG = AnimatedWebpDecoder.class.getSimpleName();

    /**
     * Index of the current frame; -1 means no frame yet, and both read and resetFrameIndex set it
     * back to -1.
     */
    private int framePointer = -1;

    private WebPImage webPImage;

    /**
     * Canvas size cached at read time; it sizes every working bitmap and the pixel buffer below.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Color 0 with the SRC transfer mode writes transparent pixels instead of blending, so drawing
     * a rect with this paint erases that area, where a plain transparent fill would leave the
     * pixels unchanged.
     */
    private final Paint mTransparentFillPaint = new Paint();

    public AnimatedWebpDecoder() {
        mTransparentFillPaint.setColor(0x0);
        mTransparentFillPaint.setStyle(Paint.Style.FILL);
        mTransparentFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    public int getWidth() {
        return webPImage != null ? webPImage.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return webPImage != null ? webPImage.getHeight() : 0;
    }

    /**
     * 0 after a successful read or frame, 1 when no frame could be decoded, 2 when reading failed;
     * getNextFrame and getFirstFrame return null while it is 1 or 2.
     */
    private int status;

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void advance() {
        if (getFrameCount() > 0) {
            // Wraps to 0 after the last frame: with 3 frames the pointer runs -1, 0, 1, 2, 0.
            framePointer = (framePointer + 1) % getFrameCount();
        }
    }

    @Override
    public int getDelay(int n) {
        // The index is taken modulo the frame count, so n = 5 with 3 frames reads the duration of
        // frame 2; a negative n gives 0.
        return webPImage != null && n >= 0 ? webPImage.getFrameDurations()[n % webPImage.getFrameCount()] : 0;
    }

    @Override
    public int getNextDelay() {
        return getFrameCount() > 0 && framePointer >= 0 ? getDelay(framePointer) : 0;
    }

    @Override
    public int getFrameCount() {
        return webPImage != null ? webPImage.getFrameCount() : 0;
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
        return webPImage != null ? webPImage.getLoopCount() : 0;
    }

    /**
     * Reused across calls, so the pixels of a returned frame are overwritten by the next
     * getNextFrame or getFirstFrame.
     */
    private Bitmap outputBitmap;

    /**
     * Working canvas kept between calls; non-key frames are drawn over whatever it already holds.
     */
    private Bitmap processBitmap;

    /**
     * Buffer for copying processBitmap into outputBitmap; it is reallocated only when the canvas
     * size changes.
     */
    private int[] outputBitmapPixels;

    @Override
    public synchronized Bitmap getNextFrame() {
        // Also catches a call made before the first advance, while the pointer is still -1.
        if (getFrameCount() <= 0 || framePointer < 0) {
            Log.d(TAG, "Unable to decode frame, frameCount=" + getFrameCount() + ", framePointer=" + framePointer);
            status = 1;
        }
        if (status == 1 || status == 2) {
            Log.d(TAG, "Unable to decode frame, status=" + status);
            return null;
        }
        status = 0;

        if (processBitmap == null) {
            processBitmap = generateBitmap();
        }
        Canvas canvas = new Canvas(processBitmap);
        // Non-key frame: the previous composite is kept, but the previous frame's area is erased
        // if that frame asked to be disposed to background.
        if (!isKeyFrame(framePointer) && processBitmap != null) {
            AnimatedWebpFrameInfo frameInfo = webPImage.getFrameInfo(framePointer - 1);
            if (frameInfo.disposalMethod == AnimatedWebpFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND) {
                disposeToBackground(canvas, frameInfo);
            }
        } else {
            // Key frame: nothing from earlier frames shows through, so the whole canvas is
            // cleared.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        }

        AnimatedWebpFrameInfo frameInfo = webPImage.getFrameInfo(framePointer);
        // NO_BLEND frames replace their rectangle, so it is erased before drawing; other frames
        // are alpha-blended over what is already there.
        if (frameInfo.blendOperation == AnimatedWebpFrameInfo.BlendOperation.NO_BLEND) {
            disposeToBackground(canvas, frameInfo);
        }

        renderFrame(framePointer, canvas);

        // Reallocated when a newly read image has a different size.
        if (outputBitmap == null || outputBitmap.getWidth() != imageWidth || outputBitmap.getHeight() != imageHeight) {
            outputBitmap = generateBitmap();
        }
        if (outputBitmapPixels == null || outputBitmapPixels.length != imageWidth * imageHeight) {
            outputBitmapPixels = new int[imageWidth * imageHeight];
        }
        // Copies through an int array with row stride imageWidth, so outputBitmap gets a snapshot
        // while processBitmap stays private state for the next frame.
        processBitmap.getPixels(outputBitmapPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        outputBitmap.setPixels(outputBitmapPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        return outputBitmap;
    }

    @Override
    public int read(InputStream is, int contentLength) {
        if (is == null || contentLength <= 0) {
            return 2;
        }
        int capacity = contentLength;
        byte[] rawData = new byte[capacity];
        try {
            // a single read may return fewer bytes than requested
            int offset = 0;
            int count;
            // Loops until the buffer is full or the stream ends.
            while (offset < capacity && (count = is.read(rawData, offset, capacity - offset)) != -1) {
                offset += count;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 2;
        } finally {
            // The stream is closed here in every case, so callers must not reuse it.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return read(rawData);
    }

    @Override
    public void clear() {
        // Releases the decoded image and the two working bitmaps; outputBitmap is kept for reuse.
        if (webPImage != null) {
            webPImage.finalize();
        }
        if (processBitmap != null) {
            processBitmap.recycle();
            processBitmap = null;
        }
        if (tempFrameBitmap != null) {
            tempFrameBitmap.recycle();
            tempFrameBitmap = null;
        }
    }

    @Override
    public int read(byte[] data) {
        try {
            // Drops the state of any earlier image before parsing the new one.
            clear();
            webPImage = WebPImage.create(data);
            imageWidth = webPImage.getWidth();
            imageHeight = webPImage.getHeight();
            framePointer = -1;
            status = webPImage != null ? 0 : 2;
        } catch (Throwable t) {
            status = 2;
        }
        return status;
    }

    /**
     * Renders frame 0 straight into outputBitmap, bypassing the compositing path and the frame
     * pointer, so it works before any advance.
     */
    @Override
    public synchronized Bitmap getFirstFrame() {
        if (webPImage != null) {
            if (webPImage.getFrameCount() <= 0) {
                Log.d(TAG, "Unable to decode frame, frameCount=" + webPImage.getFrameCount());
                status = 1;
            }
            if (status == 1 || status == 2) {
                Log.d(TAG, "Unable to decode frame, status=" + status);
                return null;
            }
            status = 0;

            WebPFrame webPFrame = webPImage.getFrame(0);
            int width = webPImage.getWidth();
            int height = webPImage.getHeight();

            if (outputBitmap == null) {
                outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            try {
                webPFrame.renderFrame(width, height, outputBitmap);
            } finally {
                // The frame is disposed even if rendering throws.
                webPFrame.dispose();
            }

            return outputBitmap;
        } else {
            return null;
        }
    }

    /**
     * A key frame does not depend on earlier pixels: it is the first frame, a full-size frame that
     * replaces rather than blends, or any frame that follows a full-size frame disposed to
     * background. For example, frame 4 with zero offsets, canvas size and NO_BLEND is a key frame.
     */
    private boolean isKeyFrame(int framePointer) {
        if (framePointer == 0) {
            return true;
        }

        AnimatedWebpFrameInfo frameInfo = webPImage.getFrameInfo(framePointer);
        AnimatedWebpFrameInfo previousFrameInfo = webPImage.getFrameInfo(framePointer - 1);
        if ((frameInfo.blendOperation == AnimatedWebpFrameInfo.BlendOperation.NO_BLEND
                && isFullFrame(frameInfo)) ||
                (previousFrameInfo.disposalMethod == AnimatedWebpFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND
                        && isFullFrame(previousFrameInfo))) {
            return true;
        }
        return false;
    }

    /**
     * True only when the frame rectangle covers the entire canvas.
     */
    private boolean isFullFrame(AnimatedWebpFrameInfo frameInfo) {
        return (frameInfo.xOffset == 0) && (frameInfo.yOffset == 0) &&
                (frameInfo.width == webPImage.getWidth()) &&
                (frameInfo.height == webPImage.getHeight());
    }

    /**
     * Both paths render the frame at its own size into the top-left of tempFrameBitmap and then
     * place it on the canvas at the frame's offset; they differ only in how the offset is applied.
     */
    private void renderFrame(int frameNumber, Canvas canvas) {
        WebPFrame webPFrame = webPImage.getFrame(frameNumber);
        try {
            if (webPImage.doesRenderSupportScaling()) {
                rerenderImageSupportsScaling(canvas, webPFrame);
            } else {
                renderImageDoesNotSupportScaling(canvas, webPFrame);
            }
        } finally {
            webPFrame.dispose();
        }
    }

    /**
     * Scratch bitmap of full canvas size, shared by both render paths and guarded by this.
     */
    private Bitmap tempFrameBitmap;

    private void rerenderImageSupportsScaling(Canvas canvas, WebPFrame webPFrame) {
        int xOffset = webPFrame.getXOffset();
        int yOffset = webPFrame.getYOffset();
        int width = webPFrame.getWidth();
        int height = webPFrame.getHeight();
        synchronized (this) {
            if (tempFrameBitmap == null) {
                tempFrameBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
            // Cleared first so that pixels of a larger earlier frame don't show outside the
            // current frame's area.
            tempFrameBitmap.eraseColor(Color.TRANSPARENT);
            webPFrame.renderFrame(width, height, tempFrameBitmap);
            canvas.drawBitmap(tempFrameBitmap, xOffset, yOffset, null);
        }
    }

    public void renderImageDoesNotSupportScaling(Canvas canvas, WebPFrame webPFrame) {
        int xOffset = webPFrame.getXOffset();
        int yOffset = webPFrame.getYOffset();
        int width = webPFrame.getWidth();
        int height = webPFrame.getHeight();
        synchronized (this) {
            if (tempFrameBitmap == null) {
                tempFrameBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
            tempFrameBitmap.eraseColor(Color.TRANSPARENT);
            webPFrame.renderFrame(width, height, tempFrameBitmap);
            // restore undoes the translate, so later drawing on the canvas uses unshifted
            // coordinates.
            canvas.save();
            canvas.translate(xOffset, yOffset);
            canvas.drawBitmap(tempFrameBitmap, 0, 0, null);
            canvas.restore();
        }
    }

    /**
     * Erases the frame's rectangle, from (xOffset, yOffset) to the offset plus the size, to
     * transparent.
     */
    private void disposeToBackground(Canvas canvas, AnimatedWebpFrameInfo frameInfo) {
        canvas.drawRect(frameInfo.xOffset, frameInfo.yOffset, frameInfo.xOffset + frameInfo.width,
                frameInfo.yOffset + frameInfo.height, mTransparentFillPaint);
    }

    private Bitmap generateBitmap() {
        return Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    }

}
