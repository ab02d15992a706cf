/*
 * Builds an H.264 output format whose longer side is capped at a caller-chosen length and whose
 * bitrate the caller chooses. The MediaFormat overload reads the input size and delegates to the
 * int overload. That overload swaps for quarter-turn rotations and calls getExportPresetWxH with
 * the stored cap and bitrate. The audio format comes unchanged from the base class, whose
 * pass-through flag the four-argument constructor sets.
 */
package com.dianping.video.videofilter.transcoder.format;

import android.media.MediaFormat;
import android.util.Log;

import com.meituan.android.paladin.b;

public class ExportPresetWxHStrategy extends MediaFormatStrategy {
    private static final String TAG = "ExportPreset";
    /**
     * Upper bound for the output's longer side; the constructors fill it from the larger of the
     * given width and height.
     */
    public int longerLength;
    /**
     * Passed straight to getExportPresetWxH, which replaces zero or negative values with its
     * 3,584,000 default.
     */
    public int bitrate;

    static {
        b.a("cbe4c0e70beb1ce191c5e8bc5a4fe01a");
    }

    //只保留传入宽高中的较长边，作为输出长边的上限
    public ExportPresetWxHStrategy(int width, int height, int bitrate) {
        longerLength = Math.max(width,height);
        this.bitrate = bitrate;
    }

    //只保留传入宽高中的较长边，作为输出长边的上限
    public ExportPresetWxHStrategy(int width, int height, int bitrate, boolean isAudioPass) {
        longerLength = Math.max(width,height);
        this.bitrate = bitrate;
        setAudioPass(isAudioPass);
    }

    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat, int rotate) {
        int inWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int inHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        return createVideoOutputFormat(inWidth, inHeight, rotate);
    }

    @Override
    public MediaFormat createVideoOutputFormat(int inWidth, int inHeight, int rotate) {
        int outWidth;
        int outHeight;
        outWidth = inWidth;
        outHeight = inHeight;
        if (rotate == 90 || rotate == 270) {
            outWidth = inHeight;
            outHeight = inWidth;
        }
        // Example: a strategy built as (720, 1280, 0) gives longerLength 1280, so a 1920x1080
        // input becomes 1080*1280/1920 = 720, that is 1280x720 at 3,584,000 bps.
        MediaFormat mediaFormat = MediaFormatPresets.getExportPresetWxH(outWidth, outHeight, longerLength, bitrate);
        int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        Log.d(TAG, String.format("input: %dx%d => output: %dx%d", outWidth, outHeight, width, height));
        return mediaFormat;
    }

    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat format) {
        MediaFormat mediaFormat = super.createAudioOutputFormat(format);
        return mediaFormat;
    }
}
