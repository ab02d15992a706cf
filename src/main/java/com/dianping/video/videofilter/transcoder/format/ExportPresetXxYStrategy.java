/*
 * Produces an H.264 format with a fixed width and height stored at construction, whatever the
 * input size. Both overloads ignore their input dimensions and only use rotate, which swaps the
 * stored size for 90 or 270 degrees. The stored fields stay unchanged across calls. The bitrate
 * goes to getExportPresetXxY.
 */
package com.dianping.video.videofilter.transcoder.format;

import android.media.MediaFormat;

import com.meituan.android.paladin.b;

/**
 * 指定视频分辨率和码率
 */
public class ExportPresetXxYStrategy extends MediaFormatStrategy {
    private static final String TAG = "ExportPreset";
    //指定的分辨率
    public int mWidth;
    public int mHeight;
    /**
     * Left at 0 by the two-argument constructor, which getExportPresetXxY turns into its 3,584,000
     * default.
     */
    public int bitrate;

    static {
        b.a("182df2117a3014e4933b5198b42e329a");
    }

    public ExportPresetXxYStrategy(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public ExportPresetXxYStrategy(int width, int height, int bitrate) {
        mWidth = width;
        mHeight = height;
        this.bitrate = bitrate;
    }

    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat, int rotate) {
        int width = this.mWidth;
        int height = this.mHeight;
        // Example: a 1280x720 strategy asked for rotate 90 produces a 720x1280 format; rotate 180
        // keeps 1280x720.
        if (rotate == 90 || rotate == 270) {
            // swap width with height
            int temp = width;
            width = height;
            height = temp;
        }
        // Width and height are swapped in local copies before building the format.
        return MediaFormatPresets.getExportPresetXxY(width, height,bitrate);
    }

    @Override
    public MediaFormat createVideoOutputFormat(int inWidth, int inHeight, int rotate) {
        int width = this.mWidth;
        int height = this.mHeight;
        if (rotate == 90 || rotate == 270) {
            // swap width with height
            int temp = width;
            width = height;
            height = temp;
        }
        return MediaFormatPresets.getExportPresetXxY(width, height, bitrate);
    }
}
