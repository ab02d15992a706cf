/*
 * Supplies the output's audio track from a separate background-audio file, for videos that have no
 * audio of their own. The constructor opens that file, selects its first audio track and registers
 * that track's format with the shared QueuedMuxer. Each stepPipeline call copies compressed
 * samples unchanged from the background file into the muxer until they reach the current sample
 * time of the source extractor, which this class only reads. An end-of-stream marker is written
 * when the background file runs out, or on the first call after focusFinish. No codec is used, so
 * setup, setConfig and seekTo do nothing.
 */
package com.dianping.video.videofilter.transcoder.engine;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.dianping.video.model.TranscodeVideoModel;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NullAudioTrackTranscoder implements TrackTranscoder {

    private static final String TAG = "NullAudioTrack";
    private static final boolean DEBUG = false;

    private final MediaExtractor mExtractor;
    private final QueuedMuxer mMuxer;
    private final QueuedMuxer.SampleType mSampleType;
    /**
     * Presentation time of the last copied sample; stays 0 until a sample is written.
     */
    private long mWrittenPresentationTimeUs;
    private boolean mIsEOS;

    private int mBufferSize = 64 * 1024;
    /**
     * One reusable direct buffer of 64 KiB holds each sample while it is passed to the muxer.
     */
    private ByteBuffer mBuffer;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    //bgm audio path
    private final String mOriginAudioPath;
    private MediaFormat mActualOutputFormat;
    private MediaExtractor mBgmExtractor;
    /**
     * Set by focusFinish; makes the next stepPipeline write end-of-stream instead of copying
     * samples.
     */
    private boolean mFocusFinish;

    static {
        b.a("a2b9d68c7af00976b1071ddeb5748239");
    }

    public NullAudioTrackTranscoder(MediaExtractor extractor, QueuedMuxer muxer, String originaudioPath,QueuedMuxer.SampleType sampleType) {
        mExtractor = extractor;
        mMuxer = muxer;
        mSampleType = sampleType;
        mOriginAudioPath=originaudioPath;

        mBuffer = ByteBuffer.allocateDirect(mBufferSize).order(ByteOrder.nativeOrder());

        //in some cases, original video has no audio.Then We get background music as audio
        mBgmExtractor=new MediaExtractor();
        try {
            mBgmExtractor.setDataSource(mOriginAudioPath);
            // If no track has an audio MIME type, index 0 is selected anyway.
            int bgmTrackIndex = 0;
            int tracks = mBgmExtractor.getTrackCount();
            for (int i = 0; i < tracks; i++) {
                MediaFormat format = mBgmExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    bgmTrackIndex = i;
                    break;
                }
            }
            mBgmExtractor.selectTrack(bgmTrackIndex);
            MediaFormat mediaFormat = mBgmExtractor.getTrackFormat(bgmTrackIndex);
            mActualOutputFormat=mediaFormat;
        } catch (IOException e) {
            e.printStackTrace();
            // The extractor is released before rethrowing, so a failed construction frees its
            // resources; the IOException is wrapped in an unchecked exception.
            mBgmExtractor.release();
            throw new IllegalStateException("Cannot read background audio: " + mOriginAudioPath, e);
        }
        // The muxer gets the audio format here; opening the file succeeded, so it is set.
        mMuxer.setOutputFormat(mSampleType, mActualOutputFormat);

    }

    @Override
    public void setup() {
    }

    @Override
    public void setConfig(TranscodeVideoModel config) {

    }

    @Override
    public void seekTo(long actualWrittenPresentationTimeUs) {

    }

    @Override
    public MediaFormat getDeterminedFormat() {
        // The format is handed to the muxer in the constructor, so none is reported here.
        return null;
    }

    @Override
    public boolean stepPipeline(long originVideoTrackWrittenPtsUs) {
        // Once end-of-stream has been written, later calls do nothing and return false.
        if(mIsEOS)
        {
            return false;
        }

        if(mFocusFinish){
            mBuffer.clear();
            mBufferInfo.set(0, 0, 0,MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mMuxer.writeSampleData(mSampleType, mBuffer, mBufferInfo);
            mIsEOS=true;
            return true;
        }

        // copy bgm samples until they catch up with the source extractor's position
        while (mBgmExtractor.getSampleTime() < mExtractor.getSampleTime()) {
            mBuffer.clear();
            int sampleSize = mBgmExtractor.readSampleData(mBuffer, 0);
            // At the end of the background file getSampleTime returns -1, which keeps the loop
            // condition true, so a negative size arrives here and an empty end-of-stream sample is
            // written.
            if (sampleSize < 0) {
                mBuffer.clear();
                mBufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                mMuxer.writeSampleData(mSampleType, mBuffer, mBufferInfo);
                mIsEOS = true;
                return true;
            }
            // Maps the extractor's sync flag to the key-frame flag the muxer expects.
            int flags = (mBgmExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            mBufferInfo.set(0, sampleSize, mBgmExtractor.getSampleTime(), flags);
            mMuxer.writeSampleData(mSampleType, mBuffer, mBufferInfo);
            mWrittenPresentationTimeUs = mBufferInfo.presentationTimeUs;
            mBgmExtractor.advance();
        }
        // Example: with samples 23220 us apart and the source at 40000 us, the samples at 0 and
        // 23220 are copied and the loop stops at 46440. Only end-of-stream returns true.
        return false;
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return mWrittenPresentationTimeUs;
    }

    @Override
    public boolean isFinished() {
        return mIsEOS;
    }

    @Override
    public void focusFinish() {
        mFocusFinish=true;
    }

    @Override
    public void release() {
        // Only the background extractor is released here; the source extractor and the muxer are
        // left to whoever passed them in.
        if(mBgmExtractor!=null){
            mBgmExtractor.release();
        }
    }
}
