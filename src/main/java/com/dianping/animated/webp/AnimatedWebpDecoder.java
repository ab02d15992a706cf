/*
 * Decodes an animated WebP, held as a WebPImage, into a series of full-canvas bitmaps. read loads
 * the bytes, creates the image and records its size. advance moves the frame pointer round the
 * frames. getNextFrame draws the current frame onto a process bitmap that is kept between calls,
 * following the previous frame's disposal and the current frame's blend mode, then copies the
 * pixels into a separate output bitmap. Non-key frames build on what the process bitmap already
 * holds, so frames should be requested in order, with advance called before each getNextFrame.
 */
package com.dianping.animated.webp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.dianping.animated.base.AnimatedImageDecoder;
import com.dianping.animated.base.AnimatedImageFrameInfo;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.io.InputStream;

public class AnimatedWebpDecoder implements AnimatedImageDecoder {

    static {
        b.a("af00bd895e8a15618279a452397fff2e");
    }

    private static final String TAG = AnimatedWebpDecoder.class.getSimpleName();

    /**
     * -1 means no frame is selected yet, so the first advance moves it to frame 0.
     */
    protected int framePointer = -1;
    /**
     * Set to 0 after a successful read or frame start, 1 when no frame can be chosen, 2 when
     * reading fails and 4 after clear; getNextFrame returns null for 1, 2 and 4.
     */
    protected int status;
    protected int imageWidth = 0;
    protected int imageHeight = 0;
    protected WebPImage webPImage;
    protected Canvas processCanvas;
    /**
     * Holds the composited image across calls, because a non-key frame is drawn over the previous
     * result.
     */
    protected Bitmap processBitmap;
    protected Bitmap outputBitmap;
    /**
     * Image-sized scratch bitmap that one frame is decoded into before it is drawn at its offset.
     */
    protected Bitmap tempFrameBitmap;
    protected int[] outputBitmapPixels;

    /**
     * SRC mode with a transparent colour replaces pixels with transparency instead of blending
     * over them, which is how disposeToBackground clears a rectangle.
     */
    protected final Paint mTransparentFillPaint;

    public AnimatedWebpDecoder() {
        mTransparentFillPaint = new Paint();
        mTransparentFillPaint.setColor(Color.TRANSPARENT);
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

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void advance() {
        if (getFrameCount() > 0) {
            // With 3 frames the pointer goes -1, 0, 1, 2, 0, and so on.
            framePointer = (framePointer + 1) % getFrameCount();
        }
    }

    @Override
    public int getDelay(int index) {
        if (webPImage != null && index >= 0) {
            // The index wraps by frame count, so index 5 of a 3-frame image gives frame 2's
            // duration.
            return webPImage.getFrameDurations()[index % webPImage.getFrameCount()];
        }
        return 0;
    }

    @Override
    public int getNextDelay() {
        // Before the first advance the pointer is -1, so 0 is returned.
        if (getFrameCount() > 0 && framePointer >= 0) {
            return getDelay(framePointer);
        }
        return 0;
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
     * @return 返回的 Bitmap 最好不要直接使用，应拷贝一份再使用。
     */
    @Override
    public synchronized Bitmap getNextFrame() {
        if (getFrameCount() <= 0 || framePointer < 0) {
            Log.d(TAG, "Unable to decode frame, frameCount=" + getFrameCount() + ", framePointer=" + framePointer);
            // Setting 1 here makes the check below return null.
            status = 1;
        }
        if (status == 1
                || status == 2
                || status == 4) {
            Log.d(TAG, "Unable to decode frame, status=" + status);
            return null;
        }
        // Clears any earlier 0 or other allowed value so that a decode attempt starts from 0.
        status = 0;
        try {
            if (processBitmap == null) {
                processBitmap = generateBitmap();
                processCanvas = new Canvas(processBitmap);
            }
            // For a non-key frame, only the previous frame's rectangle is cleared, and only if
            // that frame disposes to background. isKeyFrame is true for frame 0, so framePointer -
            // 1 is at least 0 here.
            if (!isKeyFrame(framePointer) && processBitmap != null) {
                AnimatedImageFrameInfo previousFrameInfo = webPImage.getFrameInfo(framePointer - 1);
                if (previousFrameInfo.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND) {
                    disposeToBackground(processCanvas, previousFrameInfo);
                }
            } else {
                // A key frame does not depend on earlier pixels, so the whole canvas is replaced
                // with transparency.
                processCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            }
            AnimatedImageFrameInfo frameInfo = webPImage.getFrameInfo(framePointer);
            // NO_BLEND means the frame replaces its rectangle, so that area is cleared before
            // drawing.
            if (frameInfo.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND) {
                disposeToBackground(processCanvas, frameInfo);
            }
            renderFrame(framePointer, processCanvas);
            if (outputBitmap == null || outputBitmap.getWidth() != imageWidth || outputBitmap.getHeight() != imageHeight) {
                outputBitmap = generateBitmap();
            }
            if (outputBitmapPixels == null || outputBitmapPixels.length != imageWidth * imageHeight) {
                // One int per pixel, allocated again only when the size changes, e.g. 100 x 80 gives 8000 ints.
                outputBitmapPixels = new int[imageWidth * imageHeight];
            }
            // The output bitmap is reused and overwritten by the next call, which is why callers
            // should copy it.
            processBitmap.getPixels(outputBitmapPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            outputBitmap.setPixels(outputBitmapPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            return outputBitmap;
        } catch (OutOfMemoryError e) {
            // Status stays 0, so a later call can try again.
            return null;
        }
    }

    @Override
    public int read(InputStream inputStream, int length) {
        // The returned code matches the stored status.
        if (inputStream == null || length <= 0) {
            status = 2;
            return 2;
        }
        // The buffer is sized by the caller's length. The stream is closed in finally whether or
        // not the read throws.
        byte[] data = new byte[length];
        try {
            inputStream.read(data);
        } catch (IOException e) {
            e.printStackTrace();
            status = 2;
            return 2;
        } finally {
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
    public synchronized void clear() {
        try {
            // finalize is called directly to release the image's resources, and any Throwable is
            // only logged.
            if (webPImage != null)
                webPImage.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Blocks getNextFrame until a later read succeeds. The output bitmap and pixel array are
        // kept and reused.
        status = 4;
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
            // Releases the previous image first. Any Throwable from create gives status 2.
            clear();
            webPImage = WebPImage.create(data);
            imageWidth = webPImage.getWidth();
            imageHeight = webPImage.getHeight();
            framePointer = -1;
        } catch (Throwable e) {
            status = 2;
            return 2;
        }
        status = 0;
        return 0;
    }

    /**
     * A key frame needs no earlier pixels: frame 0, a full-size frame that does not blend, or any
     * frame after a full-size frame that disposes to background.
     */
    protected boolean isKeyFrame(int frameNumber) {
        if (frameNumber == 0) {
            return true;
        }
        AnimatedImageFrameInfo currentFrameInfo = webPImage.getFrameInfo(frameNumber);
        AnimatedImageFrameInfo previousFrameInfo = webPImage.getFrameInfo(frameNumber - 1);
        if (currentFrameInfo.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND
                && isFullFrame(currentFrameInfo)) {
            return true;
        }
        return previousFrameInfo.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND
                && isFullFrame(previousFrameInfo);
    }

    /**
     * In a 100 x 80 image, a 100 x 80 frame at (0,0) is full, but the same frame at (10,0) is not.
     */
    protected boolean isFullFrame(AnimatedImageFrameInfo animatedImageFrameInfo) {
        return (animatedImageFrameInfo.xOffset == 0 &&
                animatedImageFrameInfo.yOffset == 0 &&
                animatedImageFrameInfo.width == webPImage.getWidth() &&
                animatedImageFrameInfo.height == webPImage.getHeight());
    }

    /**
     * The frame is disposed in finally, so it is released even if rendering throws.
     */
    protected void renderFrame(int frameNumber, Canvas canvas) {
        WebPFrame frame = webPImage.getFrame(frameNumber);
        try {
            if (webPImage.doesRenderSupportScaling()) {
                rerenderImageSupportsScaling(canvas, frame);
            } else {
                renderImageDoesNotSupportScaling(canvas, frame);
            }
        } finally {
            frame.dispose();
        }
    }

    /**
     * The frame renders width x height into the image-sized scratch bitmap, which is then drawn at
     * the frame's offset. The lock guards tempFrameBitmap, which clear recycles.
     */
    protected void rerenderImageSupportsScaling(Canvas canvas, WebPFrame frame) {
        int offsetX = frame.getXOffset();
        int offsetY = frame.getYOffset();
        int width = frame.getWidth();
        int height = frame.getHeight();
        synchronized (this) {
            if (tempFrameBitmap == null) {
                tempFrameBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
            tempFrameBitmap.eraseColor(Color.TRANSPARENT);
            frame.renderFrame(width, height, tempFrameBitmap);
            canvas.drawBitmap(tempFrameBitmap, offsetX, offsetY, null);
        }
    }

    /**
     * Same result as the scaling path, but the offset is applied with translate. save and restore
     * leave the canvas matrix unchanged for later draws.
     */
    protected void renderImageDoesNotSupportScaling(Canvas canvas, WebPFrame frame) {
        int offsetX = frame.getXOffset();
        int offsetY = frame.getYOffset();
        int width = frame.getWidth();
        int height = frame.getHeight();
        synchronized (this) {
            if (tempFrameBitmap == null) {
                tempFrameBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            }
            tempFrameBitmap.eraseColor(Color.TRANSPARENT);
            frame.renderFrame(width, height, tempFrameBitmap);
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.drawBitmap(tempFrameBitmap, 0, 0, null);
            canvas.restore();
        }
    }

    /**
     * Right and bottom are the offset plus size, so an x offset of 10 and a width of 30 clear x
     * from 10 to 40.
     */
    protected void disposeToBackground(Canvas canvas, AnimatedImageFrameInfo frameInfo) {
        canvas.drawRect(
                frameInfo.xOffset,
                frameInfo.yOffset,
                frameInfo.xOffset + frameInfo.width,
                frameInfo.yOffset + frameInfo.height,
                mTransparentFillPaint
        );
    }

    /**
     * ARGB_8888 keeps the alpha channel that transparent areas and disposal depend on.
     */
    protected Bitmap generateBitmap() {
        return Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    }
}
