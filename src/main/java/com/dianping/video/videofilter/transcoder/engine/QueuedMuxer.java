package com.dianping.video.videofilter.transcoder.engine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the encoded video and audio samples into a MediaMuxer, which needs every track added
 * before it starts: samples that come before all expected tracks have their format are kept, then
 * written in order once the muxer has started.
 */
public class QueuedMuxer {

    public enum SampleType {VIDEO, AUDIO}

    /** Told once every expected track has its format and the muxer has started. */
    public interface Listener {
        void onDetermineOutputFormat();
    }

    private static class SampleInfo {
        final SampleType type;
        final int size;
        final long presentationTimeUs;
        final int flags;

        SampleInfo(SampleType type, MediaCodec.BufferInfo info) {
            this.type = type;
            this.size = info.size;
            this.presentationTimeUs = info.presentationTimeUs;
            this.flags = info.flags;
        }
    }

    private final MediaMuxer muxer;
    private final Listener listener;
    private boolean hasVideo = true;
    private boolean hasAudio = true;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private boolean started;
    private ByteBuffer queuedData;
    private final List<SampleInfo> queuedInfos = new ArrayList<>();

    public QueuedMuxer(MediaMuxer muxer, Listener listener) {
        this.muxer = muxer;
        this.listener = listener;
    }

    /** Which tracks the output will have; the muxer starts once each of them has its format. */
    public void setVideoAndAudio(boolean hasVideo, boolean hasAudio) {
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
    }

    public void setOutputFormat(SampleType type, MediaFormat format) {
        if (type == SampleType.VIDEO) {
            videoFormat = format;
        } else {
            audioFormat = format;
        }
        startWhenReady();
    }

    private void startWhenReady() {
        if (started || (hasVideo && videoFormat == null) || (hasAudio && audioFormat == null)) {
            return;
        }
        if (hasVideo) {
            videoTrackIndex = muxer.addTrack(videoFormat);
        }
        if (hasAudio) {
            audioTrackIndex = muxer.addTrack(audioFormat);
        }
        muxer.start();
        started = true;
        if (listener != null) {
            listener.onDetermineOutputFormat();
        }
        drainMuxer();
    }

    /** Writes the sample, or keeps it until the muxer has started. */
    public void writeSampleData(SampleType type, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(trackIndexOf(type), data, info);
            return;
        }
        data.limit(info.offset + info.size);
        data.position(info.offset);
        if (queuedData == null) {
            queuedData = ByteBuffer.allocateDirect(Math.max(64 * 1024, info.size));
        }
        if (queuedData.remaining() < info.size) {
            ByteBuffer bigger = ByteBuffer.allocateDirect((queuedData.position() + info.size) * 2);
            queuedData.flip();
            bigger.put(queuedData);
            queuedData = bigger;
        }
        queuedData.put(data);
        queuedInfos.add(new SampleInfo(type, info));
    }

    /** Writes the samples kept so far, once the muxer has started. */
    public void drainMuxer() {
        if (!started || queuedData == null) {
            return;
        }
        queuedData.flip();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int offset = 0;
        for (SampleInfo sample : queuedInfos) {
            info.set(offset, sample.size, sample.presentationTimeUs, sample.flags);
            queuedData.limit(offset + sample.size);
            queuedData.position(offset);
            muxer.writeSampleData(trackIndexOf(sample.type), queuedData, info);
            offset += sample.size;
        }
        queuedInfos.clear();
        queuedData = null;
    }

    private int trackIndexOf(SampleType type) {
        return type == SampleType.VIDEO ? videoTrackIndex : audioTrackIndex;
    }
}
