package com.dianping.video.videofilter.transcoder;

import android.text.TextUtils;

import com.dianping.video.model.TranscodeVideoModel;

/**
 * The video editor's transcoder: a request (the model's source, target and output format) goes to
 * the transcoding engine, {@link com.dianping.video.transcoder.MediaTranscoder}, which reports to
 * the listener on its worker thread.
 */
public class MediaTranscoder {
    private static final MediaTranscoder INSTANCE = new MediaTranscoder();

    public interface OnTranscodeListener extends com.dianping.video.transcoder.MediaTranscoder.Listener {
    }

    public static MediaTranscoder getInstance() {
        return INSTANCE;
    }

    /** False when the model names no source or target; else the engine takes it and reports. */
    public boolean transcodeVideo(TranscodeVideoModel model, OnTranscodeListener listener) {
        if (model == null || TextUtils.isEmpty(model.originVideoPath) || TextUtils.isEmpty(model.targetVideoPath)) {
            return false;
        }
        com.dianping.video.transcoder.MediaTranscoder.getInstance().transcodeVideo(model.originVideoPath,
                model.targetVideoPath, model.formatStrategy, listener);
        return true;
    }
}
