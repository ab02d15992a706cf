package com.dianping.video.ffmpeg;

import com.dianping.video.model.TranscodeVideoModel;

/**
 * The software transcoder (the native FFmpeg library, with {@link RGBARender} drawing its frames),
 * which the editor tries when the hardware codecs fail. No FFmpeg library is in this build, so a
 * transcode by software does not succeed, as on a device without the library.
 */
public class CustomFFmpeg {

    private TranscodeVideoModel config;

    public void setConfig(TranscodeVideoModel config) {
        this.config = config;
    }

    /** True once the target is written; without the library, false. */
    public boolean transVideo() {
        return false;
    }
}
