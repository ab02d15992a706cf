/*
 * Builds an H.264 output format whose longer side is capped at 640 pixels. The MediaFormat
 * overload reads the input width and height and hands them to the int overload. That overload
 * swaps them for a 90 or 270 degree rotation, gets the capped format from MediaFormatPresets and
 * logs the requested size against the produced one.
 */
package com.dianping.video.videofilter.transcoder.format;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.util.Log;

import com.meituan.android.paladin.b;

public class ExportPreset640x360Strategy extends MediaFormatStrategy {
    private static final String TAG = "ExportPreset";

    static {
        b.a("106cdd1aab86ffc3795db4c1d6a82ffb");
    }

    @TargetApi(16)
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
        // A quarter-turn puts the frame on its side, so a 1920x1080 input with rotate 90 becomes
        // 1080x1920 and then maps to 360x640.
        if (rotate == 90 || rotate == 270) {
            outWidth = inHeight;
            outHeight = inWidth;
        }
        MediaFormat mediaFormat = MediaFormatPresets.getExportPreset640x360(outWidth, outHeight);
        int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        Log.d(TAG, String.format("input: %dx%d => output: %dx%d", outWidth, outHeight, width, height));
        return mediaFormat;
    }

}
