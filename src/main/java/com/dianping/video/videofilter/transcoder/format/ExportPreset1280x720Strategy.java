package com.dianping.video.videofilter.transcoder.format;

import android.media.MediaFormat;

/**
 * Export at most 1280 on the longer side of the displayed frame, keeping the aspect ratio.
 */
public class ExportPreset1280x720Strategy extends MediaFormatStrategy {

    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat, int rotate) {
        return createVideoOutputFormat(inputFormat.getInteger(MediaFormat.KEY_WIDTH),
                inputFormat.getInteger(MediaFormat.KEY_HEIGHT), rotate);
    }

    @Override
    public MediaFormat createVideoOutputFormat(int inWidth, int inHeight, int rotate) {
        boolean turned = rotate == 90 || rotate == 270;
        return MediaFormatPresets.getExportPress1280x720(turned ? inHeight : inWidth, turned ? inWidth : inHeight);
    }
}
