/*
 * Contract for a per-track transcoder: it takes a TranscodeVideoModel config, advances through
 * stepPipeline calls, reports its output format, finish state and written presentation time, and
 * can seek, force finish and release.
 */
package com.dianping.video.videofilter.transcoder.engine;

import android.media.MediaFormat;

import com.dianping.video.model.TranscodeVideoModel;

public interface TrackTranscoder {

    void setup();

    void setConfig(TranscodeVideoModel config);

    boolean stepPipeline(long durationUs);

    MediaFormat getDeterminedFormat();

    boolean isFinished();

    void release();

    void focusFinish();

    void seekTo(long timeUs);

    long getWrittenPresentationTimeUs();
}
