/*
 * Computes the size a video view should take from Android measure specs, the video's pixel size,
 * its sample aspect ratio, its rotation and a numeric display mode. Callers push the inputs
 * through the setters, call measure with the parent's specs, then read the result through the two
 * getters. Every input is kept between calls, so a setter only needs calling when its value
 * changes. The getters return whatever the last measure stored, or 0 before the first call.
 */
package com.meituan.android.mtplayer.video;

import android.view.View;
import android.view.View.MeasureSpec;

import com.meituan.android.paladin.Paladin;

final class VideoSizeMeasurer {

    /**
     * Pixel size of the decoded video; while either is 0 or less, measure keeps the spec-derived
     * defaults from getDefaultSize.
     */
    private int videoWidth, videoHeight;
    /**
     * Sample aspect ratio as numerator and denominator; it only scales the ratio in the
     * video-ratio modes, and is ignored unless both are positive.
     */
    private int sampleWidth, sampleHeight;
    /**
     * Degrees; only 90 and 270 change anything, and every other value counts as unrotated.
     */
    private int rotation;
    /**
     * 0, 3 and 4 fit the picture inside the space (3 and 4 force 16:9 and 4:3); 1, 6 and 7 cover
     * it; 5 skips the math; any other value caps at the video's own size when both specs are
     * AT_MOST.
     */
    private int displayMode = 0;
    private int measuredWidth, measuredHeight;

    static {
        Paladin.record("4a4c51ea6847d281e3b3a1e7b58cbe00");
    }

    void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    void setSampleAspectRatio(int width, int height) {
        this.sampleWidth = width;
        this.sampleHeight = height;
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
    }

    void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a quarter-turn the available width and height are swapped, so all sizing below
        // treats the parent's height as the video's width and the other way round.
        if (rotation == 90 || rotation == 270) {
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }
        // getDefaultSize yields the video dimension for an UNSPECIFIED spec and the spec size for
        // AT_MOST or EXACTLY; these values stand whenever the video size is still unknown.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        // display mode 5 keeps the raw measure specs
        if (displayMode != 5) {
            if (videoWidth > 0 && videoHeight > 0) {
                int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
                if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
                    // A zero height size gives Infinity or NaN here, and either one makes
                    // shouldBeWider false.
                    float specAspectRatio = (float) widthSpecSize / heightSpecSize;
                    float displayAspectRatio;
                    switch (displayMode) {
                        case 3:
                            displayAspectRatio = 16.0f / 9.0f;
                            if (rotation == 90 || rotation == 270) {
                                // The forced ratio is inverted under a quarter-turn to match the
                                // swapped specs, so 16:9 becomes 0.5625.
                                displayAspectRatio = 1.0f / displayAspectRatio;
                            }
                            break;
                        case 4:
                            displayAspectRatio = 4.0f / 3.0f;
                            if (rotation == 90 || rotation == 270) {
                                displayAspectRatio = 1.0f / displayAspectRatio;
                            }
                            break;
                        default:
                            // Example: a 720x576 video with a 16:15 sample ratio gives 1.25 * 16 /
                            // 15 = 1.333, so it is shown as 4:3.
                            displayAspectRatio = (float) videoWidth / (float) videoHeight;
                            if (sampleWidth > 0 && sampleHeight > 0) {
                                displayAspectRatio = displayAspectRatio * sampleWidth / sampleHeight;
                            }
                            break;
                    }
                    // True when the wanted picture is relatively wider than the space; this
                    // decides whether width or height is the limiting side.
                    boolean shouldBeWider = displayAspectRatio > specAspectRatio;
                    switch (displayMode) {
                        case 0:
                        case 3:
                        case 4:
                            // fit inside the available space
                            if (shouldBeWider) {
                                // Example: a 1920x1080 video (1.778) in 1080x1920 space (0.5625)
                                // is wider, so width = 1080 and height = (int) (1080 / 1.778) =
                                // 607.
                                height = (int) (widthSpecSize / displayAspectRatio);
                                width = widthSpecSize;
                            } else {
                                height = heightSpecSize;
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                        case 1:
                        case 6:
                        case 7:
                            // cover the available space
                            if (shouldBeWider) {
                                // Same example: height = 1920 and width = (int) (1920 * 1.778) =
                                // 3413, which exceeds the AT_MOST width of 1080.
                                height = heightSpecSize;
                                width = (int) (height * displayAspectRatio);
                            } else {
                                width = widthSpecSize;
                                height = (int) (width / displayAspectRatio);
                            }
                            break;
                        default:
                            // never larger than the video itself
                            if (shouldBeWider) {
                                // Like the fit case, but the driving side never exceeds the
                                // video's pixel size: a 640x360 video in 1080x1920 space stays
                                // 640x360 instead of growing to 1080x607.
                                width = Math.min(videoWidth, widthSpecSize);
                                height = (int) (width / displayAspectRatio);
                            } else {
                                height = Math.min(videoHeight, heightSpecSize);
                                width = (int) (height * displayAspectRatio);
                            }
                            break;
                    }
                } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                    // Cross-multiplying compares the two ratios in integer math without dividing,
                    // and equal ratios keep both exact sizes. Example: a 1280x720 video in an
                    // exact 1000x1000 space gives 1280000 > 720000, so height = 720 * 1000 / 1280
                    // = 562 and width stays 1000.
                    if (videoWidth * heightSpecSize < widthSpecSize * videoHeight) {
                        width = videoWidth * heightSpecSize / videoHeight;
                    } else if (videoWidth * heightSpecSize > widthSpecSize * videoHeight) {
                        height = videoHeight * widthSpecSize / videoWidth;
                    }
                } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                    // Width is fixed, so height follows the video ratio and is then clamped to an
                    // AT_MOST limit; the clamp breaks the ratio rather than narrowing the width.
                    height = videoHeight * widthSpecSize / videoWidth;
                    if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                    // Mirror of the width-exact case with the roles of width and height swapped.
                    width = videoWidth * heightSpecSize / videoHeight;
                    if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                        width = widthSpecSize;
                    }
                } else {
                    // Reached when neither side is exact and at least one is UNSPECIFIED. Sizing
                    // starts at the video's own size and shrinks to each AT_MOST limit in turn,
                    // keeping the ratio. Example: 1920x1080 with width AT_MOST 800 and height
                    // UNSPECIFIED becomes 800x450.
                    width = videoWidth;
                    height = videoHeight;
                    if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                        width = videoWidth * heightSpecSize / videoHeight;
                        height = heightSpecSize;
                    }
                    if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                        height = videoHeight * widthSpecSize / videoWidth;
                        width = widthSpecSize;
                    }
                }
            }
        } else {
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    int getMeasuredWidth() {
        return measuredWidth;
    }

    int getMeasuredHeight() {
        return measuredHeight;
    }
}
