/*
 * Collects recorded video and audio segments as RecordSession lists and muxes them, one after
 * another, into a single MP4 whose timestamps are shifted so the segments play back as one
 * continuous recording. Callers add sessions or load them from draft files through the file
 * constructor. They report each track's MediaFormat through setOutputFormat and then call
 * outputVideo. setOutputFormat must come first, because the has-video and has-audio flags and the
 * audio rate and channel count are all set there. deleteSingleSegVideo drops segments from the
 * end, and saveRecordSessions2Draft writes the lists to files that the static getters read back.
 */
package com.dianping.video.recorder.manager;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.dianping.util.FileUtils;
import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.recorder.model.RecordSession;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;
import com.meituan.android.paladin.b;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FrameControlUnit {
    private static final boolean DEBUG = true;
    public static final String TAG;

    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    private boolean mHasVideo;
    private boolean mHasAudio;

    private int mSampleRate;
    private int mChannel;
    /**
     * Passed to MediaMuxer.setOrientationHint in both output paths; 90 applies unless
     * setVideoRotation is called first.
     */
    private int mVideoRotation = 90;

    /**
     * Segments are matched by index: in the audio+video path, video session i is paired with audio
     * session i.
     */
    private List<RecordSession> mVideoRecordSessions;
    private List<RecordSession> mAudioRecordSessions;

    static {
        b.a("270104e896c1affa7d488f4e020df2ce");
        TAG = FrameControlUnit.class.getSimpleName();
    }

    public FrameControlUnit() {
        mVideoRecordSessions = new ArrayList<>();
        mAudioRecordSessions = new ArrayList<>();
    }

    /**
     * FileUtils.getParcelableArray can yield null, for example when a draft file is absent; each
     * null list is replaced by an empty one so the add and output methods can use the lists
     * without null checks.
     */
    public FrameControlUnit(File videoRecordSessionFile, File audioRecordSessionFile) {
        mVideoRecordSessions = FileUtils.getParcelableArray(videoRecordSessionFile, RecordSession.CREATOR);
        mAudioRecordSessions = FileUtils.getParcelableArray(audioRecordSessionFile, RecordSession.CREATOR);
        if (mVideoRecordSessions == null) {
            mVideoRecordSessions = new ArrayList<>();
        }
        if (mAudioRecordSessions == null) {
            mAudioRecordSessions = new ArrayList<>();
        }
    }

    public void setVideoRotation(int rotation) {
        CodeLogProxy.getInstance().print(TAG, "setVideoRotation");
        mVideoRotation = rotation;
    }

    public void addVideoRecordSession(RecordSession recordSession) {
        CodeLogProxy.getInstance().print(TAG, "addVideoRecordSession");
        mVideoRecordSessions.add(recordSession);
    }

    public void addAudioRecordSession(RecordSession recordSession) {
        CodeLogProxy.getInstance().print(TAG, "addAudioRecordSession");
        mAudioRecordSessions.add(recordSession);
    }

    private void checkAudioFormatChange() {
        // for check audio format whether change
    }

    private void checkVideoFormatChange() {
        // for check video format whether change
    }

    /**
     * 初始化OutputFormat，判断Audio和Video的格式是否有改变
     */
    public void setOutputFormat(QueuedMuxer.SampleType sampleType, MediaFormat mediaFormat) {
        CodeLogProxy.getInstance().print(TAG, "setOutputFormat SampleType = " + sampleType);
        // Only the first format seen per track is kept; later calls go to the change-check hooks,
        // which do nothing, so a changed format is silently ignored.
        switch (sampleType) {
            case VIDEO:
                if (mVideoFormat == null) {
                    mVideoFormat = mediaFormat;
                    mHasVideo = true;
                } else {
                    checkVideoFormatChange();
                }
                break;
            case AUDIO:
                if (mAudioFormat == null) {
                    mAudioFormat = mediaFormat;
                    // Sample rate and channel count are cached here because
                    // sampleCountToDurationUs divides by them when joining audio segments.
                    mSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mChannel = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    mHasAudio = true;
                } else {
                    checkAudioFormatChange();
                }
                break;
            default:
                // Any SampleType other than VIDEO or AUDIO is rejected.
                throw new RuntimeException("Sample Type (" + sampleType + ") not supported");
        }
    }

    /**
     * Converts a count to microseconds by multiplying by 1,000,000 and then dividing by 2, by the
     * rate and by the channel count, all in long integer math; e.g. 4096 at 44100 Hz stereo gives
     * 2,048,000,000 / 44100 = 46439, then /2 = 23219 us.
     */
    private long sampleCountToDurationUs(int sampleCount, int sampleRate, int channelCount) {
        return ((long) sampleCount * 1000000 / 2 / sampleRate / channelCount);
    }

    /**
     * 输出Video
     */
    public boolean outputVideo(String targetVideoPath) throws Exception {
        CodeLogProxy.getInstance().print(TAG, "outputVideo");
        // 128 KiB starting buffer; it grows when a frame is larger and never shrinks, and it is
        // shared by every session and both tracks.
        ByteBuffer byteBuffer = ByteBuffer.allocate(131072);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        CodeLogProxy.getInstance().print(TAG, "targetVideoPath = " + targetVideoPath);
        MediaMuxer mediaMuxer = null;
        Exception exception = null;
        try {
            // With both tracks, only the muxer is created here and control falls through past the
            // if chain to the combined path below. With neither track, the method returns true
            // without creating a muxer or a file.
            if (mHasVideo && mHasAudio) {
                mediaMuxer = new MediaMuxer(targetVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } else if (mHasVideo) {
                mediaMuxer = new MediaMuxer(targetVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                mediaMuxer.setOrientationHint(mVideoRotation);
                int videoIndex = mediaMuxer.addTrack(mVideoFormat);
                CodeLogProxy.getInstance().print(TAG, "videoIndex = " + videoIndex);
                mediaMuxer.start();
                long videoLastNanosTime = 0;
                long lastOffsetNanosTime = 0;
                for (int i = 0; i < mVideoRecordSessions.size(); i++) {
                    RecordSession videoRecordSession = mVideoRecordSessions.get(i);
                    CodeLogProxy.getInstance().print(TAG, "reset VideoSession");
                    videoRecordSession.reset();

                    final long videoStartPresentationTimeNs = videoRecordSession.getFirsetFrameTimeStamp();
                    // The first session's own start time becomes the offset, so its frames keep
                    // their original timestamps.
                    if (i == 0) {
                        lastOffsetNanosTime = videoRecordSession.getFirsetFrameTimeStamp();
                    }

                    while (!videoRecordSession.isEmpty()) {
                        if (videoRecordSession.getCurrentFrameSize() > byteBuffer.capacity()) {
                            byteBuffer = ByteBuffer.allocate(videoRecordSession.getCurrentFrameSize());
                        }
                        if (videoRecordSession.popFrame(byteBuffer, bufferInfo)) {
                            // Rebases each timestamp onto the running offset; e.g. first session
                            // starts at 5,000,000 with duration 2,000,000, so the second session's
                            // offset is 5,000,000 + 2,000,000 + 33,333 = 7,033,333, and its first
                            // frame, stamped 9,000,000, is written at 7,033,333.
                            bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs - videoStartPresentationTimeNs + lastOffsetNanosTime;
                            CodeLogProxy.getInstance().print(TAG, "muxer writeSampleData video bufferInfo = " + buffer2String(bufferInfo));
                            // A repeated timestamp is only logged; the frame is still written.
                            if (bufferInfo.presentationTimeUs == videoLastNanosTime && DEBUG) {
                                CodeLogProxy.getInstance().print(TAG, "warning warning warning warning !!!!!!!!!!!");
                            }
                            videoLastNanosTime = bufferInfo.presentationTimeUs;
                            mediaMuxer.writeSampleData(videoIndex, byteBuffer, bufferInfo);
                        }else {
                            CodeLogProxy.getInstance().print(TAG, "pop Frame error ; muxer writeSampleData video bufferInfo = " + buffer2String(bufferInfo));
                            // A failed pop writes nothing; the loop ends only when isEmpty reports
                            // the session drained.
                            continue;
                        }
                    }
                    videoRecordSession.closeInputStream();
                    // The next session starts after this one's duration plus a fixed 33333 gap, so
                    // its first frame does not land on this session's last timestamp.
                    lastOffsetNanosTime += videoRecordSession.duration() + 33333L;
                }

                // A zero-size sample flagged end-of-stream closes the video track before stop.
                bufferInfo.size = 0;
                bufferInfo.offset = 0;
                bufferInfo.presentationTimeUs = 0;
                bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                CodeLogProxy.getInstance().print(TAG, "muxer writeSampleData video bufferInfo = " + buffer2String(bufferInfo));
                mediaMuxer.writeSampleData(videoIndex, byteBuffer, bufferInfo);

                mediaMuxer.stop();
                return true;
            } else {
                return true;
            }
            // Reached only when both tracks exist; tracks must be added before start, and the
            // video index is assigned first.
            mediaMuxer.setOrientationHint(mVideoRotation);
            int videoIndex = mediaMuxer.addTrack(mVideoFormat);
            int audioIndex = mediaMuxer.addTrack(mAudioFormat);
            CodeLogProxy.getInstance().print(TAG, "videoIndex = " + videoIndex + ";audioIndex = " + audioIndex);
            mediaMuxer.start();

            // Running per-track offsets, rebased from each session's first frame the same way as
            // in the video-only path, but advanced differently after each segment.
            long videoOffsetPresentationTimeUs = 0;
            long audioOffsetPresentationTimeUs = 0;
            // 这两个字段用来检测音视频的pts是否重复
            long videoLastPresentationTimeUs = 0;
            long audioLastPresentationTimeUs = 0;
            for (int i = 0; i < mVideoRecordSessions.size(); i++) {
                RecordSession audioRecordSession = mAudioRecordSessions.get(i);
                CodeLogProxy.getInstance().print(TAG, "reset AudioSession");
                audioRecordSession.reset();
                RecordSession videoRecordSession = mVideoRecordSessions.get(i);
                CodeLogProxy.getInstance().print(TAG, "reset VideoSession");
                videoRecordSession.reset();

                if (i == 0) {
                    audioOffsetPresentationTimeUs = audioRecordSession.getFirsetFrameTimeStamp();
                    videoOffsetPresentationTimeUs = videoRecordSession.getFirsetFrameTimeStamp();
                }

                final long audioStartPresentationTimeUs = audioRecordSession.getFirsetFrameTimeStamp();
                final long videoStartPresentationTimeUs = videoRecordSession.getFirsetFrameTimeStamp();

                // Each segment's audio frames are all written before its video frames.
                while (!audioRecordSession.isEmpty()) {
                    if (audioRecordSession.getCurrentFrameSize() > byteBuffer.capacity()) {
                        byteBuffer = ByteBuffer.allocate(audioRecordSession.getCurrentFrameSize());
                    }

                    if (audioRecordSession.popFrame(byteBuffer, bufferInfo)) {
                        bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs - audioStartPresentationTimeUs + audioOffsetPresentationTimeUs;
                        CodeLogProxy.getInstance().print(TAG, "muxer writeSampleData audio bufferInfo = " + buffer2String(bufferInfo));
                        if (bufferInfo.presentationTimeUs == audioLastPresentationTimeUs && DEBUG) {
                            CodeLogProxy.getInstance().print(TAG, "error error error error !!!!!!!!!!!");
                        }
                        audioLastPresentationTimeUs = bufferInfo.presentationTimeUs;
                        mediaMuxer.writeSampleData(audioIndex, byteBuffer, bufferInfo);
                    }
                }

                while (!videoRecordSession.isEmpty()) {
                    if (videoRecordSession.getCurrentFrameSize() > byteBuffer.capacity()) {
                        byteBuffer = ByteBuffer.allocate(videoRecordSession.getCurrentFrameSize());
                    }
                    if (videoRecordSession.popFrame(byteBuffer, bufferInfo)) {
                        bufferInfo.presentationTimeUs = videoOffsetPresentationTimeUs + (bufferInfo.presentationTimeUs - videoStartPresentationTimeUs);
                        CodeLogProxy.getInstance().print(TAG, "muxer writeSampleData video bufferInfo = " + buffer2String(bufferInfo));
                        if (bufferInfo.presentationTimeUs == videoLastPresentationTimeUs && DEBUG) {
                            CodeLogProxy.getInstance().print(TAG, "warning warning warning warning !!!!!!!!!!!");
                        }
                        videoLastPresentationTimeUs = bufferInfo.presentationTimeUs;
                        mediaMuxer.writeSampleData(videoIndex, byteBuffer, bufferInfo);
                    } else {
                        CodeLogProxy.getInstance().print(TAG, "pop Frame error ; muxer writeSampleData video bufferInfo = " + buffer2String(bufferInfo));
                        continue;
                    }
                }
                audioRecordSession.closeInputStream();
                videoRecordSession.closeInputStream();
                // The unconsumed remainder of the last audio frame, limit minus position, is
                // converted to a time gap that is added to both tracks.
                long offsetNum = audioRecordSession.getLastFrame().limit - audioRecordSession.getLastFrame().position;
                long offsetPresentationTimeUs = sampleCountToDurationUs((int) (offsetNum), mSampleRate, mChannel);

                // 修正音视频pts，保证整个录好的音视频连续
                videoOffsetPresentationTimeUs += offsetPresentationTimeUs + videoRecordSession.duration();
                audioOffsetPresentationTimeUs += offsetPresentationTimeUs + audioRecordSession.duration();
            }

            bufferInfo.size = 0;
            bufferInfo.offset = 0;
            bufferInfo.presentationTimeUs = 0;
            bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            // End-of-stream goes to both tracks, audio first, before stop.
            mediaMuxer.writeSampleData(audioIndex, byteBuffer, bufferInfo);
            mediaMuxer.writeSampleData(videoIndex, byteBuffer, bufferInfo);
            CodeLogProxy.getInstance().print(TAG, "muxer writeSampleData audio and video bufferInfo = " + buffer2String(bufferInfo));
            mediaMuxer.stop();
        } catch (Exception e) {
            exception = e;
            e.printStackTrace();
        } finally {
            if (mediaMuxer != null) {
                mediaMuxer.release();
            }
        }
        if (exception != null) {
            throw exception;
        }
        return true;
    }

    /**
     * 删除单段video
     */
    public void deleteSingleSegVideo() {
        // Removes the last segment; the video list must not be empty, or remove(-1) throws
        // IndexOutOfBoundsException.
        mVideoRecordSessions.remove(mVideoRecordSessions.size() - 1);
        if (!mAudioRecordSessions.isEmpty()) {
            mAudioRecordSessions.remove(mAudioRecordSessions.size() - 1);
        }
        // Clearing a format once its list is empty lets the next setOutputFormat call adopt a
        // fresh format.
        if (mVideoRecordSessions.size() == 0) {
            mVideoFormat = null;
        }
        if (mAudioRecordSessions.size() == 0) {
            mAudioFormat = null;
        }
    }

    public static String buffer2String(MediaCodec.BufferInfo bufferInfo) {
        return "size = " + bufferInfo.size + " ; flags = " + bufferInfo.flags + " ; offset = " + bufferInfo.offset + " ; presentationTimeUs = " + bufferInfo.presentationTimeUs;
    }

    /**
     * Returns the live list, not a copy, so caller changes affect outputVideo.
     */
    public List<RecordSession> getVideoRecordSessions() {
        return mVideoRecordSessions;
    }

    public List<RecordSession> getAudioRecordSessions() {
        return mAudioRecordSessions;
    }

    /**
     * 保存Record Session至草稿
     */
    public void saveRecordSessions2Draft(File videoRecordSessionFile, File audioRecordSessionFile) {
        CodeLogProxy.getInstance().print(TAG, "saveRecordSessions2Draft");
        RecordSession[] videoRecordSessionArray = new RecordSession[mVideoRecordSessions.size()];
        for (int i = 0; i < videoRecordSessionArray.length; i++) {
            videoRecordSessionArray[i] = mVideoRecordSessions.get(i);
        }
        RecordSession[] audioRecordSessionArray = new RecordSession[mAudioRecordSessions.size()];
        for (int i = 0; i < audioRecordSessionArray.length; i++) {
            audioRecordSessionArray[i] = mAudioRecordSessions.get(i);
        }
        FileUtils.put(videoRecordSessionFile, videoRecordSessionArray);
        FileUtils.put(audioRecordSessionFile, audioRecordSessionArray);
    }

    /**
     * 获取视频RecordSession
     */
    public static List<RecordSession> getVideoRecordSessions(File videoRecordSessionFile) {
        CodeLogProxy.getInstance().print(TAG, "getVideoRecordSessions");
        return FileUtils.getParcelableArray(videoRecordSessionFile, RecordSession.CREATOR);
    }

    /**
     * 获取音频RecordSession
     */
    public static List<RecordSession> getAudioRecordSessions(File audioRecordSessionFile) {
        CodeLogProxy.getInstance().print(TAG, "getAudioRecordSessions");
        return FileUtils.getParcelableArray(audioRecordSessionFile, RecordSession.CREATOR);
    }

}
