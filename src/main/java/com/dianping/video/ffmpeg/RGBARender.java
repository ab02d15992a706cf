/*
 * Encodes caller-supplied RGBA frames and PCM audio chunks into an MP4 file. The constructor
 * stores the model and output formats and, when the model asks for audio processing, builds an
 * AudioMixer. initRGBAMediaCodec must run before any frame or audio, because it creates the video
 * encoder with its input surface, the audio encoder and the muxers. Each renderRGB call uploads
 * one frame, updates the sticker fade and the timed section filter, draws, stamps and swaps the
 * surface made from the encoder, and drainVideoEncoder moves encoded output into the QueuedMuxer.
 * finish ends both encoder streams, drains them fully and releases everything.
 */
package com.dianping.video.ffmpeg;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.dianping.video.model.SectionFilterData;
import com.dianping.video.model.TranscodeVideoModel;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageLookupFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageSeventiesFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageSoulEscapeFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageTrembleFilter;
import com.dianping.video.videofilter.transcoder.engine.AudioMixer;
import com.dianping.video.videofilter.transcoder.engine.QueuedMuxer;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * MediaMuxer and MediaCodec.createInputSurface both need API 18.
 */
@TargetApi(18)
public class RGBARender {
    private final static String TAG = "RGBARender";
    private MediaCodec mVideoEncoder;
    private FFmpegInputSurface mInputSurface;
    /**
     * Return codes of the drain methods: NONE when the encoder had nothing ready,
     * SHOULD_RETRY_IMMEDIATELY after a status change or codec-config buffer was handled, CONSUMED
     * after a sample went to the muxer.
     */
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;
    private ByteBuffer mRGBA;
    private MediaFormat mActualVideoOutputFormat;
    private QueuedMuxer mMuxer;
    private MediaMuxer mMediaMuxer;
    /**
     * Reused for every video dequeue; finish loops on its flags, so it must always hold the most
     * recently dequeued info.
     */
    private MediaCodec.BufferInfo mVideoBufferInfo = new MediaCodec.BufferInfo();
    private ByteBuffer[] mEncoderVideoOutputBuffers;
    private TranscodeVideoModel mModel;
    private MediaFormat mVideoOutMediaFormat;
    private MediaFormat mAudioOutMediaFormat;

    private ArrayList<SectionFilterData> mSectionFilterDatas;
    /**
     * Section whose filter is active or pending; null makes the next frame search the list again.
     */
    private SectionFilterData mCurSectionFilterData;

    private AudioMixer mAudioMixer;

    private MediaCodec mAudioEncoder;
    private MediaCodec.BufferInfo mAudioBufferInfo = new MediaCodec.BufferInfo();
    private ByteBuffer[] mEncoderAudioOutputBuffers;
    private MediaFormat mActualAudioOutputFormat;

    static {
        b.a("175567b67c1e57ae903ee1ec92fb850f");
    }

    /**
     * sectionFilterDatas may be null, which turns the timed filters off for the whole run.
     */
    public RGBARender(TranscodeVideoModel model, MediaFormat videoOutFormat, MediaFormat audioOutFormat) {
        mModel = model;
        mVideoOutMediaFormat = videoOutFormat;
        mAudioOutMediaFormat = audioOutFormat;
        mSectionFilterDatas = mModel.sectionFilterDatas;
        init();
    }

    /**
     * mixType 0 maps to ADDBGM, 1 to REPLACE and any other value to CLEARAUDIO; when
     * needProcessAudio is false mAudioMixer stays null and audio chunks are encoded without
     * mixing.
     */
    private void init() {
        if (!mModel.needProcessAudio) {
            return;
        }
        AudioMixer.MixType mixType;
        if (mModel.mixType == 0) {
            mixType = AudioMixer.MixType.ADDBGM;
        } else if (mModel.mixType == 1) {
            mixType = AudioMixer.MixType.REPLACE;
        } else {
            mixType = AudioMixer.MixType.CLEARAUDIO;
        }
        mAudioMixer = new AudioMixer(mModel.originAudioPcmPath, mixType);
    }
    /**
     * Order matters: the encoder is configured before createInputSurface and started after it, and
     * the surface is made current first so the GL work in setup and glViewport below runs in its
     * context. The audio encoder is created whatever needProcessAudio says.
     */
    public void initRGBAMediaCodec() {
        try {
            mVideoEncoder = MediaCodec.createEncoderByType(mVideoOutMediaFormat.getString(MediaFormat.KEY_MIME));
            mVideoEncoder.configure(mVideoOutMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = new FFmpegInputSurface(mVideoEncoder.createInputSurface());
            mInputSurface.makeCurrent();
            mVideoEncoder.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        initAudioMediaCodec();
        try {
            mMediaMuxer = new MediaMuxer(mModel.targetVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            try {
                mMediaMuxer.setOrientationHint(0);
            } catch (NumberFormatException e) {
            }
            //设置视频位置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Location is written only for in-range coordinates (e.g. latitude 91 is skipped),
                // and setLocation needs KitKat.
                if (mModel.latitude <= 90 && mModel.latitude >= -90 &&
                        mModel.longitude <= 180 && mModel.longitude >= -180) {
                    mMediaMuxer.setLocation((float) mModel.latitude, (float) mModel.longitude);
                }
            }
            mMuxer = new QueuedMuxer(mMediaMuxer, new QueuedMuxer.Listener() {
                @Override
                public void onDetermineOutputFormat() {
                }
            });
            // Both tracks are flagged as present, matching the two encoders that are always
            // created above.
            mMuxer.setVideoAndAudio(true, true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Cached array indexed by output buffer index; it is refreshed when the encoder reports
        // INFO_OUTPUT_BUFFERS_CHANGED.
        mEncoderVideoOutputBuffers = mVideoEncoder.getOutputBuffers();

        mInputSurface.setup(mModel);

        // Viewport matches the output width and height so each draw fills the whole encoded frame.
        GLES20.glViewport(0, 0, mVideoOutMediaFormat.getInteger(MediaFormat.KEY_WIDTH), mVideoOutMediaFormat.getInteger(MediaFormat.KEY_HEIGHT));
    }

    /**
     * Dequeues at most one output event per call; a negative timeout waits without limit and 0
     * returns at once. The format-change event must come before any data buffer and may come only
     * once, otherwise it throws.
     */
    public int drainVideoEncoder(long TIMEOUT_USEC) {
        int result = -1;
        int encoderStatus = mVideoEncoder.dequeueOutputBuffer(mVideoBufferInfo, TIMEOUT_USEC);
        switch (encoderStatus) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                result = DRAIN_STATE_NONE;
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                mEncoderVideoOutputBuffers = mVideoEncoder.getOutputBuffers();
                result = DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                if (mActualVideoOutputFormat != null) {
                    throw new RuntimeException("Video output format changed twice.");
                }
                mActualVideoOutputFormat = mVideoEncoder.getOutputFormat();
                mMuxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, mActualVideoOutputFormat);
                result = DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
                break;
            default:
                if (mActualVideoOutputFormat == null) {
                    throw new RuntimeException("Could not determine actual output format.");
                }
                if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // Offset, size and timestamp are zeroed but the flags are kept, so the
                    // end-of-stream marker reaches the muxer with no payload and finish's loop can
                    // see the flag.
                    mVideoBufferInfo.set(0, 0, 0, mVideoBufferInfo.flags);
                    Log.d(TAG, " video track encode end");
                }
                // Codec-config data is released unwritten, since the output format already handed
                // to the muxer carries it.
                if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mVideoEncoder.releaseOutputBuffer(encoderStatus, false);
                    result = DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
                    break;
                }
                Log.d(TAG, "mBufferInfo offset is " + mVideoBufferInfo.offset + " size is " + mVideoBufferInfo.size + "  flags is " + mVideoBufferInfo.flags
                        + " presentationTimeUs is " + mVideoBufferInfo.presentationTimeUs);
                mMuxer.writeSampleData(QueuedMuxer.SampleType.VIDEO, mEncoderVideoOutputBuffers[encoderStatus], mVideoBufferInfo);
                mVideoEncoder.releaseOutputBuffer(encoderStatus, false);
                result = DRAIN_STATE_CONSUMED;
        }
        return result;
    }


    /**
     * Teardown order: end both encoder streams and drain them, release the surface, drain the
     * queued muxer, then stop the MediaMuxer. The end-of-stream drains run only when mMuxer
     * exists, as drained samples are written to it.
     */
    public void finish() {
        if (mVideoEncoder != null) {
            if (mMuxer != null) {
                // With a surface input the end of stream is signalled on the encoder itself; the
                // loop blocks on each drain until a buffer carrying the EOS flag has been
                // dequeued.
                mVideoEncoder.signalEndOfInputStream();
                while ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                    drainVideoEncoder(-1);
                }
            }
            mVideoEncoder.stop();
            mVideoEncoder.release();
        }

        if (mAudioEncoder != null) {
            if (mMuxer != null) {
                int inputBufferIndex;
                // A negative index means no input buffer is free; draining output with a blocking
                // wait lets the encoder hand one back so the empty EOS buffer can be queued.
                while ((inputBufferIndex = mAudioEncoder.dequeueInputBuffer(0)) < 0) {
                    drainAudioEncoder(-1);
                }
                mAudioEncoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                while ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                    drainAudioEncoder(-1);
                }
            }
            mAudioEncoder.stop();
            mAudioEncoder.release();
        }
        if (mInputSurface != null) {
            mInputSurface.release();
        }

        if (mMuxer != null) {
            mMuxer.drainMuxer();
        }
        // release runs in finally, so the muxer and mixer are still released when stop throws.
        try {
            if (mMediaMuxer != null) {
                mMediaMuxer.stop();
            }
        } finally {
            if (mMediaMuxer != null) {
                mMediaMuxer.release();
            }
            if (mAudioMixer != null) {
                mAudioMixer.release();
            }
        }
    }
    // 逐帧渲染RGBA数据，ms 为帧时间（毫秒）
    public void renderRGB(int width, int height, byte[] rgba, long ms) {
        // The array is wrapped, not copied, so the caller must not change it until this call
        // returns. Times fan out from ms: 40 ms gives 40000 µs for the sticker and filter logic
        // and 40000000 ns for the presentation stamp.
        mRGBA = ByteBuffer.wrap(rgba);
        mInputSurface.makeCurrent();
        mInputSurface.setRGBA(mRGBA);
        mInputSurface.setRGBAFilterWidthAndHeight(width, height);
        long us = ms * 1000L;
        // Sticker fade and section filter are updated before drawImage so this frame is drawn with
        // them.
        handleStickerEnterAni(us);
        onDecodeProgress(us);

        mInputSurface.drawImage();

        mInputSurface.setPresentationTime(ms * 1000000L);
        mInputSurface.swapBuffers();
        mRGBA.clear();
        mRGBA = null;
    }

    /**
     * Uses the MIME and settings of the audio format passed to the constructor; the output buffer
     * array is cached the same way as for video.
     */
    private void initAudioMediaCodec() {
        MediaFormat outMediaFormat = mAudioOutMediaFormat;
        try {
            mAudioEncoder = MediaCodec.createEncoderByType(outMediaFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        mAudioEncoder.configure(outMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mAudioEncoder.start();
        mEncoderAudioOutputBuffers = mAudioEncoder.getOutputBuffers();
        mAudioBufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Despite its name, us is in seconds: us * 1000000 gives microseconds, e.g. 1.5 becomes
     * 1500000. The mixer, when present, is given the chunk before it is queued, and one
     * non-blocking drain follows each chunk.
     */
    public void drainAudioEncoder(int length, byte[] clippedBytes, float us)
    {
        if(mAudioMixer!=null) {
            mAudioMixer.doMix(clippedBytes, length);
        }

        if (clippedBytes != null && mAudioEncoder != null) {
            int inputBufferIndex = mAudioEncoder.dequeueInputBuffer(0);

            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = mAudioEncoder.getInputBuffers()[inputBufferIndex];
                // clear resets the position to 0 so put writes from the start; put throws if the
                // array is larger than the buffer's capacity.
                inputBuffer.clear();
                //把数据传输给编码器
                inputBuffer.put(clippedBytes);
                // Only the first length bytes are declared as sample data, even though the whole
                // array was copied in.
                mAudioEncoder.queueInputBuffer(inputBufferIndex, 0, length, (long) (us*1000000), 0);
            }

            drainAudioEncoder(0);
        }
    }

    /**
     * Same state handling as drainVideoEncoder, applied to the audio encoder and the AUDIO track.
     */
    private int drainAudioEncoder(long TIMEOUT_USEC) {
        int outputBufferIndex;
        int result = -1;

        outputBufferIndex = mAudioEncoder.dequeueOutputBuffer(mAudioBufferInfo, TIMEOUT_USEC);
        switch (outputBufferIndex) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                result = DRAIN_STATE_NONE;
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                mEncoderAudioOutputBuffers = mAudioEncoder.getOutputBuffers();
                result = DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                if (mActualAudioOutputFormat != null) {
                    throw new RuntimeException("Audio output format changed twice.");
                }
                mActualAudioOutputFormat = mAudioEncoder.getOutputFormat();
                mMuxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO, mActualAudioOutputFormat);
                result = DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
                break;
            default:
                if (mActualAudioOutputFormat == null) {
                    throw new RuntimeException("Could not determine actual output format.");
                }
                if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mAudioBufferInfo.set(0, 0, 0, mAudioBufferInfo.flags);
                    Log.d(TAG, " Audio track encode end");
                }
                if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mAudioEncoder.releaseOutputBuffer(outputBufferIndex, false);
                    result = DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
                    break;
                }
                Log.d(TAG, "Audio mBufferInfo offset is " + mAudioBufferInfo.offset + " size is " + mAudioBufferInfo.size + "  flags is " + mAudioBufferInfo.flags
                        + " presentationTimeUs is " + mAudioBufferInfo.presentationTimeUs);
                mMuxer.writeSampleData(QueuedMuxer.SampleType.AUDIO, mEncoderAudioOutputBuffers[outputBufferIndex], mAudioBufferInfo);
                mAudioEncoder.releaseOutputBuffer(outputBufferIndex, false);
                result = DRAIN_STATE_CONSUMED;
        }

        return result;
    }

    // 处理贴纸开始显示的动画
    private void handleStickerEnterAni(long us) {
        // Converts to milliseconds: full sticker below 2000 ms, linear fade from 2000 to 2500 ms,
        // hidden after. For example 2250 ms gives (2500 - 2250) / 500 = 0.5.
        us = us / 1000;
        if (us < 2000) {
            mInputSurface.setStickerAni(1.0f);
        } else if (us >= 2000 && us < 2500.0) {
            float aniValue = (2500 - us) * 1.0f / 500;
            if (aniValue > 1.0f) {
                aniValue = 1.0f;
            }
            if (aniValue < 0f) {
                aniValue = 0f;
            }
            mInputSurface.setStickerAni(aniValue);
        } else {
            mInputSurface.setStickerAni(0.f);
        }
    }

    /**
     * Returns the first section with startMs <= time < endMs (time in ms), so list order decides
     * overlaps; an end bound is exclusive. Returns null when none matches.
     */
    private SectionFilterData findSuitableFilter(long time, ArrayList<SectionFilterData> filterDatas) {
        for (int i = 0; i < filterDatas.size(); i++) {
            if (filterDatas.get(i).startMs <= time && time < filterDatas.get(i).endMs) {
                return filterDatas.get(i);
            }
        }
        return null;
    }

    /**
     * Stays null for lookup sections and for classes not handled below; that null is still passed
     * to addFilter.
     */
    private GPUImageFilter mCurrentFilter = null;
    private boolean mFilterDataInitialized = false;
    /**
     * A section is kept once found and its filter is built once, on the first frame inside it. It
     * is dropped only by a frame strictly after endMs; a frame exactly at endMs matches neither
     * branch and leaves it in place.
     */
    private void onDecodeProgress(long us) {
        if (mSectionFilterDatas == null) {
            return;
        }
        if (mCurSectionFilterData == null) {
            mCurSectionFilterData = findSuitableFilter(us/1000, mSectionFilterDatas);
        }
        if (mCurSectionFilterData == null) {
            return;
        }
        if (us >= mCurSectionFilterData.startMs * 1000 && us < mCurSectionFilterData.endMs * 1000) {
            if (!mFilterDataInitialized) {
                // lookup filters get no effect filter here
                GPUImageFilter filter = null;
                if (mCurSectionFilterData.filterClass != GPUImageLookupFilter.class) {
                    if (mCurSectionFilterData.filterClass == GPUImageTrembleFilter.class) {
                        filter = new GPUImageTrembleFilter();
                    } else if (mCurSectionFilterData.filterClass == GPUImageSoulEscapeFilter.class) {
                        filter = new GPUImageSoulEscapeFilter();
                    } else if (mCurSectionFilterData.filterClass == GPUImageSeventiesFilter.class){
                        filter = new GPUImageSeventiesFilter();
                    }
                }
                mCurrentFilter = filter;
                mInputSurface.addFilter(-1, mCurrentFilter);
                mFilterDataInitialized = true;
                Log.d(TAG, " filter start us=" + us);
            }
            // Milliseconds since the section started; time is the position within each 1-second
            // cycle, e.g. offset 2350 gives 350.
            long timeOffset = us / 1000 - mCurSectionFilterData.startMs;

            long time = (timeOffset % 1000);
            if (mCurrentFilter instanceof GPUImageTrembleFilter) {
                double zoom = 1.0;
                double xRate = 0.5;
                double tourRate = 0.6;
                // The second half-second is folded onto the first: time 700 gives tmpZoom 200 and
                // zoomTemp 400. Scale rises above 1.0 only when zoomTemp exceeds 600; e.g. time
                // 450 gives zoomTemp 900 and scale 1 + 0.15 * 0.9 = 1.135.
                double tmpZoom = time*1.0 >= 1000.0 * xRate ? time*1.0 - 1000.0 * xRate : time*1.0,
                        zoomTemp = (long) (tmpZoom / xRate);
                final float result = (zoomTemp > 1000.0 * tourRate) ? (float) (zoom + 0.15 * zoomTemp / 1000.0) : (float) zoom;

                ((GPUImageTrembleFilter) mCurrentFilter).setScale(result);
            } else if (mCurrentFilter instanceof GPUImageSoulEscapeFilter) {
                double zoom = 1.0;
                double mixtureRate = 0.64;

                // Within (0, 640] ms of each cycle the scale grows, e.g. 200 gives 1 + 200 * 1.15
                // / 1000 = 1.23, with mixture 0.195; at 0 the scale is 1.0 with mixture 0.2; after
                // 640 the scale is 1.0 and the mixture 0.
                double scale = time > 0 && time <= 1000L * mixtureRate ? zoom + time * 1.15 / 1000.0 : zoom,
                        mixture = time > 1000L * mixtureRate ? 0.0 : (time > 0 ? 0.195 : 0.2);

                ((GPUImageSoulEscapeFilter) mCurrentFilter).setMixturePercent((float) mixture);
                ((GPUImageSoulEscapeFilter) mCurrentFilter).setScale((float) scale);
            } else if (mCurrentFilter instanceof GPUImageSeventiesFilter) {
                float PERIOD = 1000;

                // This window tests timeOffset, not time, so it fires only between 500 and 600 ms
                // of the first second of the section.
                if (timeOffset >= PERIOD * 0.5 && timeOffset < PERIOD * 0.6) {
                    ((GPUImageSeventiesFilter) mCurrentFilter).setScanLineJitter(0.03f, 0.03f);
                    ((GPUImageSeventiesFilter) mCurrentFilter).setHorizontalShake(0.004f);
                } else {
                    // floor counts whole seconds, flag marks even ones and x is the millisecond
                    // within the current second. Jitter is on only in even seconds from 2000
                    // onward, while x is in [0, 100) or (150, 250]: 4200 turns it on, 4120 and
                    // 3200 do not.
                    double pg = timeOffset/PERIOD;
                    int floor = (int) Math.floor(pg);
                    final int flag = floor % 2;
                    long x = timeOffset - floor * 1000L;

                    if (flag == 0 && timeOffset >= 2000) {
                        if ((x >= 0 && x < 100) || (x > PERIOD * 0.15 && x <= PERIOD * 0.25)) {
                            ((GPUImageSeventiesFilter) mCurrentFilter).setScanLineJitter(0.03f, 0.03f);
                            ((GPUImageSeventiesFilter) mCurrentFilter).setHorizontalShake(0.004f);
                        } else {
                            ((GPUImageSeventiesFilter) mCurrentFilter).setScanLineJitter(0.00f, 0.00f);
                            ((GPUImageSeventiesFilter) mCurrentFilter).setHorizontalShake(0.000f);
                        }
                    } else {
                        ((GPUImageSeventiesFilter) mCurrentFilter).setScanLineJitter(0.00f, 0.00f);
                        ((GPUImageSeventiesFilter) mCurrentFilter).setHorizontalShake(0.000f);
                    }
                }
            }

        } else if (us > mCurSectionFilterData.endMs * 1000) {
            // The section has ended; removing its filter and clearing state lets the next frame
            // look up a new section.
            mInputSurface.removeFilter(mCurrentFilter);
            mFilterDataInitialized = false;
            mCurSectionFilterData = null;
            Log.d(TAG, " filter end us=" + us);
        }

        Log.d(TAG, " us=" + us);
    }
}
