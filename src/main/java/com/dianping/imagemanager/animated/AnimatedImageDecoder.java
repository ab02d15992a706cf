package com.dianping.imagemanager.animated;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Interface defining a class capable of decoding animated image.
 *
 */
public interface AnimatedImageDecoder {

    /**
     * Status of the decoder.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AnimatedImageDecodeStatus {}

    /**
     * Both read overloads and getStatus return these codes. The status annotation has source
     * retention only, so nothing checks values at runtime and callers must compare against these
     * constants. STATUS_OK is 0; every other code is nonzero.
     */
    int STATUS_OK = 0;
    int STATUS_FORMAT_ERROR = 1;
    int STATUS_OPEN_ERROR = 2;
    int STATUS_PARTIAL_DECODE = 3;

    /**
     * Value used for when the current frame been decoded is the first frame.
     */
    int INITIAL_FRAME_POINTER = -1;

    /**
     * Clears existing state.
     */
    void clear();

    /**
     * Move locator pointer to the next frame.
     */
    void advance();

    /**
     * Reset frame locator pointer back to the initial frame.
     */
    void resetFrameIndex();

    /**
     * Retrieve the number of times the animated image should be loop. This method should only be called
     * after either {@code getNextFrame} or {@code advance} method has been called.
     *
     * @return Number of time animated image should be loop.
     */
    int getLoopCount();

    /**
     * Return the delay time in milliseconds between previous frame and current frame. If no frame has
     * been previously decoded yet, will return the delay time of the first frame.
     *
     * @return the delay between previous frame and current frame in milliseconds
     */
    int getNextDelay();

    /**
     * Return the number of frames in the animated image.
     *
     * @return number of frames in the animated image
     */
    int getFrameCount();

    /**
     * Gets display duration for specified frame.
     *
     * @param frameIndex Index of frame
     * @return Delay in milliseconds
     */
    int getDelay(int frameIndex);

    /**
     * Return information about the initial frame.
     *
     * @return A Bitmap of the first frame or {@code null} if unset.
     */
    @Nullable Bitmap getFirstFrame();

    /**
     * Return information about the next frame.
     *
     * @return A Bitmap of the next frame in same size as the stream, or {@code null} if unset.
     */
    @Nullable Bitmap getNextFrame();

    /**
     * Retrieve the index of the current frame pointer or -1 if the current frame been decoded is the
     * first frame.
     *
     * @return Index of the current frame or -1.
     *
     * @see #INITIAL_FRAME_POINTER
     */
    int getCurrentFrameIndex();

    /**
     * Initialize the decoder.
     *
     * @param inputStream InputStream containing animated image data. Note: stream must not be already
     *        consumed as {@code mark} and {@code reset} will move stream position before returning.
     * @param contentLength Data length of the stream.
     *
     * @return Status code.
     *
     * @see AnimatedImageDecodeStatus
     */
    @AnimatedImageDecodeStatus int read(@Nullable InputStream inputStream, int contentLength);

    /**
     * Initialize the decoder.
     *
     * @param rawByteArray Bytes array containing animated image data.
     *
     * @return Status code.
     *
     * @see AnimatedImageDecodeStatus
     */
    @AnimatedImageDecodeStatus int read(@NonNull byte[] rawByteArray);

    /**
     * Return the current status of the decoder.
     *
     * @return Status code.
     */
    int getStatus();

    /**
     * Retrieve the width (in pixels) of the animated image without fully decode it.
     *
     * @return Image's width in number of pixels.
     */
    int getWidth();

    /**
     * Retrieve the height (in pixels) of the animated image without fully decode it.
     *
     * @return Image's height in number of pixels.
     */
    int getHeight();
}
