/*
 * Decodes an animated WebP into full-canvas bitmaps, one per call, compositing each frame onto a
 * persistent canvas using its blend and disposal info. load parses the bytes, fixes the canvas
 * size and resets the frame pointer to -1. advanceFrame must run before decodeFrame can produce
 * anything, and frames must be decoded in order because each one draws over what the previous ones
 * left on the canvas. decodeFrame copies the finished canvas into outputBitmap and returns that
 * bitmap. release frees the buffers and blocks decoding until the next load.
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
import com.meituan.android.paladin.PaladinResources;

public class WebPDecoder implements AnimatedImageDecoder {

  private static final String TAG;

  /**
   * Parsed image set by load; null until a load succeeds.
   */
  protected WebPImage webpImage;

  /**
   * 0 after a successful load, 1 when no frame can be decoded, 2 when load fails and 4 after
   * release; decodeFrame returns null for 1, 2 and 4.
   */
  protected int status;

  /**
   * Keeps earlier frames' pixels between decodeFrame calls, so that partial frames draw over them.
   */
  protected Bitmap canvasBitmap;

  /**
   * Reused on every decode, so a bitmap already returned to a caller is overwritten by the next
   * decodeFrame.
   */
  protected Bitmap outputBitmap;

  /**
   * Canvas-sized scratch bitmap that one frame renders into before it is drawn onto the canvas.
   */
  protected Bitmap tempBitmap;

  protected int[] pixels;

  /**
   * -1 means no frame is selected yet; the first advanceFrame moves it to 0.
   */
  protected int currentFrame = -1;

  /**
   * Set by load; the sizes of canvasBitmap, outputBitmap, tempBitmap and pixels all come from
   * canvasWidth and canvasHeight.
   */
  protected int canvasWidth = 0;

  protected int canvasHeight = 0;

  // Drawing related
  protected Canvas canvas;

  /**
   * Transparent fill with SRC mode, so clearRect replaces pixels with transparent instead of
   * blending over them.
   */
  protected final Paint clearPaint = new Paint();

  static {
    PaladinResources.record("af00bd895e8a15618279a452397fff2e");
    TAG = WebPDecoder.class.getSimpleName();
  }

  public WebPDecoder() {
    clearPaint.setColor(Color.TRANSPARENT);
    clearPaint.setStyle(Paint.Style.FILL);
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
  }

  @Override
  public int getWidth() {
    return webpImage != null ? webpImage.getWidth() : 0;
  }

  @Override
  public int getHeight() {
    return webpImage != null ? webpImage.getHeight() : 0;
  }


  @Override
  public int getStatus() {
    return status;
  }

  @Override
  public void advanceFrame() {
    // Wraps to 0 after the last frame. With no image or no frames the frame stays as it is.
    if (getFrameCount() > 0) {
      // Example with 3 frames: -1 becomes 0, then 1, 2 and back to 0.
      currentFrame = (currentFrame + 1) % getFrameCount();
    }
  }

  public int getFrameDuration(int index) {
    // Indexes wrap modulo the frame count, so index 5 with 3 frames reads the duration of frame 2.
    return webpImage != null && index >= 0 ? webpImage.getFrameDurations()[index % webpImage.getFrameCount()] : 0;
  }


  @Override
  public int getCurrentFrameDuration() {
    return getFrameCount() > 0 && currentFrame >= 0 ? getFrameDuration(currentFrame) : 0;
  }


  @Override
  public int getFrameCount() {
    return webpImage != null ? webpImage.getFrameCount() : 0;
  }


  public int getCurrentFrame() {
    return currentFrame;
  }

  @Override
  public void resetFrame() {
    // The canvas is not cleared here, but frame 0 always counts as a key frame, so the next decode
    // starts from a blank canvas.
    currentFrame = -1;
  }

  public int getLoopCount() {
    return webpImage != null ? webpImage.getLoopCount() : 0;
  }

  @Override
  public synchronized Bitmap decodeFrame() {
    // With no image or no frames, or before any advanceFrame, status becomes 1 and stays so until
    // the next successful load.
    if (getFrameCount() <= 0 || currentFrame < 0) {
      Log.d(TAG, "Unable to decode frame, frameCount=" + getFrameCount()
          + ", framePointer=" + currentFrame);
      status = 1;
    }

    // A successful load is the only way to leave status 2 or 4.
    if (status == 1 || status == 2
        || status == 4) {
      Log.d(TAG, "Unable to decode frame, status=" + status);
      return null;
    }

    status = 0;

    try {
      // Created lazily after each load or release; canvas is recreated together with it so that it
      // always targets the current bitmap.
      if (canvasBitmap == null) {
        canvasBitmap = createCanvasBitmap();
        canvas = new Canvas(canvasBitmap);
      }

      // Clear canvas if needed
      if (isKeyFrame(currentFrame) || canvasBitmap == null) {
        // On a key frame nothing from earlier frames can show through, so the whole canvas is
        // wiped to transparent.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
      } else {
        // Only a previous frame marked DISPOSE_TO_BACKGROUND has its rectangle cleared; otherwise
        // its pixels stay as the base for this frame.
        AnimatedImageFrameInfo prevFrameInfo = webpImage.getFrameInfo(currentFrame - 1);
        if (prevFrameInfo.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND) {
          clearRect(canvas, prevFrameInfo);
        }
      }

      AnimatedImageFrameInfo curFrameInfo = webpImage.getFrameInfo(currentFrame);
      // Clear frame rect if needed
      if (curFrameInfo.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND) {
        // With NO_BLEND the frame's rectangle is emptied first, so its pixels replace the canvas
        // instead of alpha-blending over it.
        clearRect(canvas, curFrameInfo);
      }

      drawFrame(currentFrame, canvas);

      if (outputBitmap == null) {
        outputBitmap = createCanvasBitmap();
      }

      if (pixels == null) {
        pixels = new int[canvasWidth * canvasHeight];
      }
      // Copying through the pixel array keeps the returned bitmap separate from the canvas that
      // the next frame draws on.
      canvasBitmap.getPixels(pixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
      outputBitmap.setPixels(pixels, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);

      return outputBitmap;
    } catch (OutOfMemoryError e) {
      // Allocation failure yields null while status stays 0, so a later call tries again.
      return null;
    }
  }

  @Override
  public synchronized void release() {
    if (webpImage != null) {
      try {
        webpImage.finalize();
      } catch (Throwable throwable) {
        // Failures are printed and ignored so release still frees the bitmaps below.
        throwable.printStackTrace();
      }
    }
    status = 4;

    if (canvasBitmap != null) {
      canvasBitmap.recycle();
      canvasBitmap = null;
    }

    if (tempBitmap != null) {
      tempBitmap.recycle();
      tempBitmap = null;
    }

    // outputBitmap is dropped but not recycled, so a bitmap already returned to a caller stays
    // usable.
    outputBitmap = null;
    pixels = null;

  }

  @Override
  public int load(byte[] data) {
    try {
      // Freeing first means buffers sized for the new image are allocated lazily on the next
      // decode.
      release();
      webpImage = WebPImage.createFromByteArray(data);
      canvasWidth = webpImage.getWidth();
      canvasHeight = webpImage.getHeight();
      currentFrame = -1;
    } catch (Throwable throwable) {
      // Any Throwable, including bad data, leaves status 2 and blocks decoding.
      status = 2;
      return 2;
    }
    status = 0;
    return 0;
  }

  protected boolean isKeyFrame(int frameIndex) {
    if (frameIndex == 0) {
      return true;
    }

    AnimatedImageFrameInfo frameInfo = webpImage.getFrameInfo(frameIndex);
    AnimatedImageFrameInfo prevFrameInfo = webpImage.getFrameInfo(frameIndex - 1);
    // A full-canvas NO_BLEND frame overwrites every pixel, and a full-canvas previous frame
    // disposed to background leaves an empty canvas; either way earlier content does not matter.
    if (frameInfo.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND
        && isFullCanvasFrame(frameInfo)) {
      return true;
    }

    return prevFrameInfo.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND
        && isFullCanvasFrame(prevFrameInfo);
  }

  protected boolean isFullCanvasFrame(AnimatedImageFrameInfo frameInfo) {
    return frameInfo.xOffset == 0 && frameInfo.yOffset == 0
        && frameInfo.width == webpImage.getWidth()
        && frameInfo.height == webpImage.getHeight();
  }

  protected void drawFrame(int frameIndex, Canvas canvas) {
    WebPFrame frame = webpImage.getFrame(frameIndex);

    try {
      // Both paths put the frame's top-left corner at its offset; one passes the offset to
      // drawBitmap and the other translates the canvas.
      if (webpImage.useDirectDraw()) {
        renderFrame(canvas, frame);
      } else {
        renderFrameWithOffset(canvas, frame);
      }
    } finally {
      // The frame is disposed even when rendering throws.
      frame.dispose();
    }

  }


  protected void renderFrame(Canvas canvas, WebPFrame frame) {
    int offsetX = frame.getXOffset();
    int offsetY = frame.getYOffset();
    int frameWidth = frame.getWidth();
    int frameHeight = frame.getHeight();

    synchronized (this) {
      if (tempBitmap == null) {
        tempBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
      }
      // The buffer is canvas-sized and reused, so it is erased to drop the previous frame's
      // pixels.
      tempBitmap.eraseColor(Color.TRANSPARENT);
      frame.renderFrame(frameWidth, frameHeight, tempBitmap);
      canvas.drawBitmap(tempBitmap, offsetX, offsetY, null);
    }
  }


  protected void renderFrameWithOffset(Canvas canvas, WebPFrame frame) {
    int offsetX = frame.getXOffset();
    int offsetY = frame.getYOffset();
    int frameWidth = frame.getWidth();
    int frameHeight = frame.getHeight();

    synchronized (this) {
      if (tempBitmap == null) {
        tempBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
      }
      tempBitmap.eraseColor(Color.TRANSPARENT);
      frame.renderFrame(frameWidth, frameHeight, tempBitmap);
      // save and restore keep the translation from affecting later draws on the shared canvas.
      canvas.save();
      canvas.translate(offsetX, offsetY);
      canvas.drawBitmap(tempBitmap, 0, 0, null);
      canvas.restore();
    }
  }

  protected void clearRect(Canvas canvas, AnimatedImageFrameInfo frameInfo) {
    // The right and bottom edges are offset plus size; for example xOffset 10 with width 20 clears
    // x from 10 to 30.
    canvas.drawRect(frameInfo.xOffset,
        frameInfo.yOffset, frameInfo.xOffset + frameInfo.width,
        frameInfo.yOffset + frameInfo.height, clearPaint);
  }

  protected Bitmap createCanvasBitmap() {
    return Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
  }
}
