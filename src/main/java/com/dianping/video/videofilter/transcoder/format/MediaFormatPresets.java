/*
 * Static factory for H.264 encoder formats. The capped presets (1280, 960, 640 and a caller-given
 * length) keep any input whose longer side fits. Otherwise they pin that side to the cap and scale
 * the shorter side in proportion, rounded down to an even value. getExportPresetXxY and
 * getExportUpreset keep the size they are given. Every preset goes through initMediaFormatParams
 * for shared encoder settings, and the XxY and WxH presets then overwrite the bitrate with the
 * caller's positive value.
 */
package com.dianping.video.videofilter.transcoder.format;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.meituan.android.paladin.b;

public class MediaFormatPresets {
    private static final int LONGER_LENGTH_1280x720 = 1280;
    private static final int LONGER_LENGTH_960x540 = 960;
    private static final int LONGER_LENGTH_640x360 = 640;
    /**
     * Default video bitrate in bits per second: 3,584,000, used unless a preset overrides it.
     */
    private static final int VIDEO_BIRATE = 3584 * 1000;
    /**
     * MediaFormat reads the key-frame interval in seconds, so this asks for a sync frame every 10
     * seconds.
     */
    private static final int I_FRAME_INTERVAL = 10;

    static {
        b.a("e822766423c2eff8769f87e36a6a6d23");
    }

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private MediaFormatPresets() {
    }

    /**
     * Caps the longer side at 1280; inputs at or below that keep their size, odd values included.
     */
    public static MediaFormat getExportPress1280x720(int inWidth, int inHeight) {
        int outWidth = inWidth, outHeight = inHeight;
        int longer = Math.max(inWidth, inHeight);
        int shorter = Math.min(inWidth, inHeight);


        //长边最长为1280
        if (longer > LONGER_LENGTH_1280x720) {
            // Integer division truncates: 1000x1900 gives 1000*1280/1900 = 673, which the next
            // step lowers to 672; 1920x1080 gives exactly 720.
            int scaledShorter = shorter * LONGER_LENGTH_1280x720 / longer;
            if (scaledShorter % 2 != 0)
                scaledShorter--;
            // Ties count as landscape, so 2000x2000 becomes 1280x1280 either way.
            if (inWidth >= inHeight) {
                outWidth = LONGER_LENGTH_1280x720;
                outHeight = scaledShorter;
            } else {
                outWidth = scaledShorter;
                outHeight = LONGER_LENGTH_1280x720;
            }
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        initMediaFormatParams(format);
        return format;
    }

    @TargetApi(16)
    public static MediaFormat getExportPreset960x540(int inWidth, int inHeight) {
        int outWidth = inWidth, outHeight = inHeight;
        int longer = Math.max(inWidth, inHeight);
        int shorter = Math.min(inWidth, inHeight);

        //长边最长为960
        if (longer > LONGER_LENGTH_960x540) {
            // Same scaling as the 1280 preset with a 960 cap: 1080x1920 gives 1080*960/1920 = 540,
            // so 540x960.
            int scaledShorter = shorter * LONGER_LENGTH_960x540 / longer;
            if (scaledShorter % 2 != 0)
                scaledShorter--;
            if (inWidth >= inHeight) {
                outWidth = LONGER_LENGTH_960x540;
                outHeight = scaledShorter;
            } else {
                outWidth = scaledShorter;
                outHeight = LONGER_LENGTH_960x540;
            }
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        initMediaFormatParams(format);
        return format;
    }

    @TargetApi(16)
    public static MediaFormat getExportPreset640x360(int inWidth, int inHeight) {
        int outWidth = inWidth, outHeight = inHeight;
        int longer = Math.max(inWidth, inHeight);
        int shorter = Math.min(inWidth, inHeight);

        //长边最长为640
        if (longer > LONGER_LENGTH_640x360) {
            // With a 640 cap, 1920x1080 gives 1080*640/1920 = 360, so 640x360.
            int scaledShorter = shorter * LONGER_LENGTH_640x360 / longer;
            if (scaledShorter % 2 != 0)
                scaledShorter--;
            if (inWidth >= inHeight) {
                outWidth = LONGER_LENGTH_640x360;
                outHeight = scaledShorter;
            } else {
                outWidth = scaledShorter;
                outHeight = LONGER_LENGTH_640x360;
            }
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        initMediaFormatParams(format);
        return format;
    }

    /**
     * 保持原始尺寸，修改码率
     */
    @TargetApi(16)
    public static MediaFormat getExportPresetXxY(int inWidth, int inHeight, int bitrate) {
        int outWidth = inWidth, outHeight = inHeight;

        // A bitrate of zero or less means unspecified and falls back to the default.
        if (bitrate <= 0) {
            bitrate = VIDEO_BIRATE;
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        initMediaFormatParams(format);
        // Must follow initMediaFormatParams, which sets the default bitrate; reversing the order
        // would discard the caller's value.
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        return format;
    }

    /**
     * No scaling at all: the given size is used as is with the shared default parameters.
     */
    public static MediaFormat getExportUpreset(int inWidth, int inHeight) {
        int outWidth = inWidth;
        int outHeight = inHeight;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        initMediaFormatParams(format);
        return format;
    }

    /**
     * General form of the capped presets with the cap supplied by the caller; 1920x1080 with
     * longerLength 1280 yields 1280x720.
     */
    public static MediaFormat getExportPresetWxH(int inWidth, int inHeight, int longerLength, int bitrate) {
        int outWidth = inWidth, outHeight = inHeight;
        int longer = Math.max(inWidth, inHeight);
        int shorter = Math.min(inWidth, inHeight);
        if (bitrate <= 0) {
            bitrate = VIDEO_BIRATE;
        }
        //长边最长为longerLength
        if (longer > longerLength) {
            int scaledShorter = shorter * longerLength / longer;
            if (scaledShorter % 2 != 0)
                scaledShorter--;
            if (inWidth >= inHeight) {
                outWidth = longerLength;
                outHeight = scaledShorter;
            } else {
                outWidth = scaledShorter;
                outHeight = longerLength;
            }
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        initMediaFormatParams(format);
        // Runs after initMediaFormatParams so the caller's or fallback bitrate replaces the
        // default.
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        return format;
    }

    /**
     * COLOR_FormatSurface makes the encoder take frames from an input Surface rather than byte
     * buffers; frame rate is fixed at 30.
     */
    private static void initMediaFormatParams(MediaFormat format) {
        format.setInteger(MediaFormat.KEY_BIT_RATE, VIDEO_BIRATE);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
    }
}
