package com.dianping.video.transcoder;

import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategy;

import java.io.File;

/**
 * Plain stand-in of the video transcoding engine (decoder and encoder pipeline, absent here): a
 * request is checked and then reported on a worker thread, as the engine reports. With no codec
 * pipeline in this build, a readable source ends as failed, like a device whose codecs refuse it.
 */
public class MediaTranscoder {
    private static final MediaTranscoder INSTANCE = new MediaTranscoder();

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    public static MediaTranscoder getInstance() {
        return INSTANCE;
    }

    public void transcodeVideo(final String inPath, final String outPath, final MediaFormatStrategy strategy,
                               final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!new File(inPath).isFile()) {
                    listener.onTranscodeFailed(new java.io.FileNotFoundException(inPath));
                } else {
                    listener.onTranscodeFailed(new UnsupportedOperationException("no video codec pipeline for " + outPath));
                }
            }
        }, "transcoder").start();
    }
}
