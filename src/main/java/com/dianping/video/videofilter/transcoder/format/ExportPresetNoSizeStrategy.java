/*
 * Builds an H.264 output format at the input's own size, only swapping width and height for a 90
 * or 270 degree rotation. The MediaFormat overload reads the input size and delegates to the int
 * overload. That overload calls getExportUpreset, which applies the shared default encoder
 * parameters without any scaling, and then logs the result.
 */
package com.dianping.video.videofilter.transcoder.format;

import android.media.MediaFormat;
import android.util.Log;

import com.meituan.android.paladin.b;

public class ExportPresetNoSizeStrategy extends MediaFormatStrategy {
    private static final String TAG = "ExportPreset";

    static {
        b.a("cd19b7ba017ffbe2ca4c6d04764b1def");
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
        // For example 1280x720 with rotate 270 yields a 720x1280 output, because getExportUpreset
        // keeps the size it is given.
        if (rotate == 90 || rotate == 270) {
            outWidth = inHeight;
            outHeight = inWidth;
        }
        MediaFormat mediaFormat = MediaFormatPresets.getExportUpreset(outWidth, outHeight);
        int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        Log.d(TAG, String.format("input: %dx%d => output: %dx%d", outWidth, outHeight, width, height));
        return mediaFormat;
    }

}
