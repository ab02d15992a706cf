/*
 * Collects recorded video and audio segments as RecordSession objects and joins them into one MP4
 * file with MediaMuxer. Each segment's timestamps are shifted onto a running output timeline so
 * that the segments play back to back. setOutputFormat supplies the track formats, and which
 * formats are present decides whether writeOutputFile writes audio plus video or video only.
 * Segments can be dropped from the end with removeLastSession or handed to draft files as
 * Parcelables.
 */
package com.dianping.video.recorder.manager;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.support.annotation.RequiresApi;

import com.dianping.util.FileUtils2;
import com.dianping.video.log.CodeLogManager;
import com.dianping.video.recorder.model.RecordSession;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = 18)
public class RecordSessionMuxer {
    public static final String TAG;

    /**
     * Taken from the audio format; bytesToDurationUs uses them to turn the byte count of an audio
     * frame into playing time.
     */
    private int sampleRate;
    private int channelCount;

    private MediaFormat videoFormat;
    private MediaFormat audioFormat;

    /**
     * Set when the first format of each type arrives; they pick the path in writeOutputFile, and
     * removeLastSession does not clear them.
     */
    private boolean hasVideoFormat;
    private boolean hasAudioFormat;

    /**
     * Degrees passed to MediaMuxer.setOrientationHint.
     */
    private int rotation = 90;

    /**
     * 视频切片队列
     */
    private List<RecordSession> videoSessions = new ArrayList<RecordSession>();

    /**
     * 音频切片队列
     */
    private List<RecordSession> audioSessions = new ArrayList<RecordSession>();

    static {
        com.meituan.android.paladin.b.a("270104e896c1affa7d488f4e020df2ce");
        TAG = RecordSessionMuxer.class.getSimpleName();
    }

    public void setVideoRotation(int rotation) {
        CodeLogManager.getInstance().debugByTag(TAG, "setVideoRotation");
        this.rotation = rotation;
    }

    public void addVideoSession(RecordSession tempSession) {
        CodeLogManager.getInstance().debugByTag(TAG, "addVideoRecordSession");
        videoSessions.add(tempSession);
    }

    public void addAudioSession(RecordSession tempSession) {
        CodeLogManager.getInstance().debugByTag(TAG, "addAudioRecordSession");
        audioSessions.add(tempSession);
    }

    /**
     * Only the first format of each type is stored; later calls leave the stored format unchanged
     * until removeLastSession empties that list and sets it back to null.
     */
    public void setOutputFormat(QueuedMuxer.SampleType sampleType, MediaFormat format) {
        CodeLogManager.getInstance().debugByTag(TAG, "setOutputFormat SampleType = " + sampleType);
        switch (sampleType) {
            case VIDEO:
                if (videoFormat == null) {
                    videoFormat = format;
                    hasVideoFormat = true;
                } else {
                    handleVideoFormatReady();
                }
                break;
            case AUDIO:
                if (audioFormat == null) {
                    audioFormat = format;
                    sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    hasAudioFormat = true;
                } else {
                    handleAudioFormatReady();
                }
                break;
            default:
                throw new RuntimeException("Sample Type (" + sampleType + ") not supported");
        }
    }

    /**
     * Returns true or rethrows the first exception after the muxer is released; with no video
     * format it writes nothing and still returns true.
     */
    public boolean writeOutputFile(String targetVideoPath) throws Exception {
        Exception exception = null;
        MediaMuxer muxer = null;
        CodeLogManager.getInstance().debugByTag(TAG, "outputVideo");
        // Starts at 128 KiB and is replaced by a larger buffer whenever a frame does not fit.
        ByteBuffer byteBuffer = ByteBuffer.allocate(131072);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        CodeLogManager.getInstance().debugByTag(TAG, "targetVideoPath = " + targetVideoPath);
        try {
            if (hasVideoFormat && hasAudioFormat) {
                muxer = new MediaMuxer(targetVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                muxer.setOrientationHint(rotation);
                int videoIndex = muxer.addTrack(videoFormat);
                int audioIndex = muxer.addTrack(audioFormat);
                CodeLogManager.getInstance().debugByTag(TAG, "videoIndex = " + videoIndex + ";audioIndex = " + audioIndex);
                muxer.start();
                int currentAudioSession = 0;
                int currentVideoSession = 0;
                // Last output pts written per track; used only to log a repeated timestamp.
                long demuxerAudioTimeStamp = 0;
                long demuxerVideoTimeStamp = 0;
                // Where the current segment begins on the output timeline, per track.
                long muxerAudioTimeStamp = 0;
                long muxerVideoTimeStamp = 0;
                // One pass per video session, with audio session i paired with video session i;
                // both indices advance together.
                while (currentAudioSession < videoSessions.size()) {

                    RecordSession audioRecordSession = audioSessions.get(currentAudioSession);
                    CodeLogManager.getInstance().debugByTag(TAG, "reset AudioSession");
                    // Rewinds the session so that its frames are read from the beginning.
                    audioRecordSession.reset();
                    RecordSession videoRecordSession = videoSessions.get(currentVideoSession);
                    CodeLogManager.getInstance().debugByTag(TAG, "reset VideoSession");
                    videoRecordSession.reset();
                    // The output timeline starts at the first segment's own first timestamps, not
                    // at zero.
                    if (currentAudioSession == 0) {
                        muxerVideoTimeStamp = videoRecordSession.getFirsetFrameTimeStamp();
                        muxerAudioTimeStamp = audioRecordSession.getFirsetFrameTimeStamp();
                    }

                    // Each segment's own time origin, subtracted from its frames before they are
                    // placed on the output timeline.
                    long tempDemuxerAudioTimeStamp = audioRecordSession.getFirsetFrameTimeStamp();
                    long tempDemuxerVideoTimeStamp = videoRecordSession.getFirsetFrameTimeStamp();
                    while (true) {
                        // All audio frames of a segment are written before any of its video
                        // frames.
                        while (!audioRecordSession.isEmpty()) {
                            if (audioRecordSession.getCurrentFrameSize() > byteBuffer.capacity()) {
                                byteBuffer = ByteBuffer.allocate(audioRecordSession.getCurrentFrameSize());
                            }
                            if (audioRecordSession.popFrame(byteBuffer, bufferInfo)) {
                                // E.g. a segment origin of 5,000,000, a frame at 5,040,000 and a
                                // segment start of 2,000,000 give an output pts of 2,040,000.
                                bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs - tempDemuxerAudioTimeStamp + muxerAudioTimeStamp;
                                CodeLogManager.getInstance().debugByTag(TAG, "muxer writeSampleData audio bufferInfo = " + describeBufferInfo(bufferInfo));
                                // A repeated pts is only logged; the frame is still written.
                                if (bufferInfo.presentationTimeUs == demuxerAudioTimeStamp) {
                                    CodeLogManager.getInstance().debugByTag(TAG, "error error error error !!!!!!!!!!!");
                                }
                                demuxerAudioTimeStamp = bufferInfo.presentationTimeUs;
                                muxer.writeSampleData(audioIndex, byteBuffer, bufferInfo);
                            }
                        }
                        while (!videoRecordSession.isEmpty()) {
                            if (videoRecordSession.getCurrentFrameSize() > byteBuffer.capacity()) {
                                byteBuffer = ByteBuffer.allocate(videoRecordSession.getCurrentFrameSize());
                            }
                            if (videoRecordSession.popFrame(byteBuffer, bufferInfo)) {
                                bufferInfo.presentationTimeUs = muxerVideoTimeStamp + (bufferInfo.presentationTimeUs - tempDemuxerVideoTimeStamp);
                                CodeLogManager.getInstance().debugByTag(TAG, "muxer writeSampleData video bufferInfo = " + describeBufferInfo(bufferInfo));
                                if (bufferInfo.presentationTimeUs == demuxerVideoTimeStamp) {
                                    CodeLogManager.getInstance().debugByTag(TAG, "warning warning warning warning !!!!!!!!!!!");
                                }
                                demuxerVideoTimeStamp = bufferInfo.presentationTimeUs;
                                muxer.writeSampleData(videoIndex, byteBuffer, bufferInfo);
                            } else {
                                CodeLogManager.getInstance().debugByTag(TAG, "pop Frame error ; muxer writeSampleData video bufferInfo = " + describeBufferInfo(bufferInfo));
                            }
                        }
                        break;
                    }
                    audioRecordSession.closeInputStream();
                    videoRecordSession.closeInputStream();
                    // Playing time of the bytes left in the session's last audio frame; both
                    // timelines advance by the session's duration plus this amount, so the next
                    // segment starts after this one ends. E.g. 4,096 bytes at 44,100 Hz mono gives
                    // 46,439 us.
                    long lastFrameTimeUs = bytesToDurationUs(audioRecordSession.getLastFrame().limit - audioRecordSession.getLastFrame().position, sampleRate, channelCount);
                    muxerAudioTimeStamp = muxerAudioTimeStamp + audioRecordSession.duration() + lastFrameTimeUs;
                    muxerVideoTimeStamp = muxerVideoTimeStamp + videoRecordSession.duration() + lastFrameTimeUs;
                    ++currentAudioSession;
                    ++currentVideoSession;
                }
                // A zero-size sample flagged end of stream, written to each track before stopping.
                bufferInfo.size = 0;
                bufferInfo.offset = 0;
                bufferInfo.presentationTimeUs = 0;
                bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                muxer.writeSampleData(audioIndex, byteBuffer, bufferInfo);
                muxer.writeSampleData(videoIndex, byteBuffer, bufferInfo);
                CodeLogManager.getInstance().debugByTag(TAG, "muxer writeSampleData audio and video bufferInfo = " + describeBufferInfo(bufferInfo));
                muxer.stop();
            } else if (hasVideoFormat) {
                muxer = new MediaMuxer(targetVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                muxer.setOrientationHint(rotation);
                int videoIndex = muxer.addTrack(videoFormat);
                CodeLogManager.getInstance().debugByTag(TAG, "videoIndex = " + videoIndex);
                muxer.start();
                long muxerVideoTimeStamp = 0;
                long demuxerVideoTimeStamp = 0;
                long tempDemuxerVideoTimeStamp = 0;

                for (int i = 0; i < videoSessions.size(); ++i) {
                    RecordSession videoRecordSession = videoSessions.get(i);
                    CodeLogManager.getInstance().debugByTag(TAG, "reset VideoSession");
                    videoRecordSession.reset();
                    if (i == 0) {
                        muxerVideoTimeStamp = videoRecordSession.getFirsetFrameTimeStamp();
                    }
                    tempDemuxerVideoTimeStamp = videoRecordSession.getFirsetFrameTimeStamp();
                    while (!videoRecordSession.isEmpty()) {
                        if (videoRecordSession.getCurrentFrameSize() > byteBuffer.capacity()) {
                            byteBuffer = ByteBuffer.allocate(videoRecordSession.getCurrentFrameSize());
                        }
                        if (videoRecordSession.popFrame(byteBuffer, bufferInfo)) {
                            bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs - tempDemuxerVideoTimeStamp + muxerVideoTimeStamp;
                            CodeLogManager.getInstance().debugByTag(TAG, "muxer writeSampleData video bufferInfo = " + describeBufferInfo(bufferInfo));
                            if (bufferInfo.presentationTimeUs == demuxerVideoTimeStamp) {
                                CodeLogManager.getInstance().debugByTag(TAG, "warning warning warning warning !!!!!!!!!!!");
                            }
                            demuxerVideoTimeStamp = bufferInfo.presentationTimeUs;
                            muxer.writeSampleData(videoIndex, byteBuffer, bufferInfo);
                        } else {
                            CodeLogManager.getInstance().debugByTag(TAG, "pop Frame error ; muxer writeSampleData video bufferInfo = " + describeBufferInfo(bufferInfo));
                        }
                    }

                    videoRecordSession.closeInputStream();
                    // about one frame at 30 fps
                    long lastFrameTimeUs = 33333L;
                    // E.g. a 2,000,000 us segment starting at 0 moves the next segment's start to
                    // 2,033,333.
                    muxerVideoTimeStamp = muxerVideoTimeStamp + videoRecordSession.duration() + lastFrameTimeUs;
                }
                bufferInfo.size = 0;
                bufferInfo.offset = 0;
                bufferInfo.presentationTimeUs = 0;
                bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                CodeLogManager.getInstance().debugByTag(TAG, "muxer writeSampleData video bufferInfo = " + describeBufferInfo(bufferInfo));
                muxer.writeSampleData(videoIndex, byteBuffer, bufferInfo);
                muxer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();

            exception = e;
        } finally {
            if (muxer != null) {
                muxer.release();
                muxer = null;
            }
        }
        if (exception != null) {
            throw exception;
        }
        return true;
    }

    private void handleVideoFormatReady() {
    }


    private void handleAudioFormatReady() {
    }

    /**
     * Each 16-bit sample takes 2 bytes per channel, so the result is size * 1,000,000 / (2 * rate
     * * channels); the cast to long before multiplying keeps e.g. 4,096 * 1,000,000 from
     * overflowing int.
     */
    private long bytesToDurationUs(int size, int sampleRate, int channelCount) {
        return (long) size * 1000 * 1000 / 2 / sampleRate / channelCount;
    }

    /**
     * Drops the newest session from each list; a list left empty also clears its format so that
     * the next setOutputFormat call stores a new one. On an empty list, remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public void removeLastSession() {
        videoSessions.remove(videoSessions.size() - 1);
        audioSessions.remove(audioSessions.size() - 1);
        if (videoSessions.size() == 0)
            videoFormat = null;
        if (audioSessions.size() == 0)
            audioFormat = null;
    }

    /**
     * Formats the four BufferInfo fields for the log lines above.
     */
    public static String describeBufferInfo(MediaCodec.BufferInfo bufferInfo) {
        return "size = " + bufferInfo.size + " ; flags = " + bufferInfo.flags + " ; offset = "
                + bufferInfo.offset + " ; presentationTimeUs = " + bufferInfo.presentationTimeUs;

    }

    /**
     * Copies both lists into arrays in recording order and passes each array to
     * FileUtils2.writeParcelables with its own file.
     */
    public void saveSessionsToDraft(File videoDraftFile, File audioDraftFile) {
        CodeLogManager.getInstance().debugByTag(TAG, "saveRecordSessions2Draft");
        RecordSession[] videoSessionParcelables = new RecordSession[videoSessions.size()];
        for (int i = 0; i < videoSessionParcelables.length; i++) {
            videoSessionParcelables[i] = videoSessions.get(i);
        }
        RecordSession[] audioSessionParcelables = new RecordSession[audioSessions.size()];
        for (int i = 0; i < audioSessionParcelables.length; i++) {
            audioSessionParcelables[i] = audioSessions.get(i);
        }
        FileUtils2.writeParcelables(videoDraftFile, videoSessionParcelables);
        FileUtils2.writeParcelables(audioDraftFile, audioSessionParcelables);
    }


}
