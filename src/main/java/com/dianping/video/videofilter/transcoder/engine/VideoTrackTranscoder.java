/*
 * Transcodes one video track: samples read from a MediaExtractor are decoded onto an
 * OutputSurface, redrawn there with time-based filter and sticker effects, and passed through an
 * InputSurface into a MediaCodec encoder whose output goes to a QueuedMuxer. Callers must run
 * setConfig before setup, because setup writes the output size into the model and builds the
 * output surface from it. seekTo then positions the extractor, and stepPipeline is called
 * repeatedly until isFinished. Each step drains the encoder, then the decoder, then the extractor
 * without blocking, and end of stream travels from extractor to decoder to encoder through the
 * three EOS flags.
 */
package com.dianping.video.videofilter.transcoder.engine;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.model.SectionFilterData;
import com.dianping.video.model.TranscodeVideoModel;
import com.dianping.video.recorder.manager.FrameControlUnit;
import com.dianping.video.util.LogManager;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageLookupFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageSeventiesFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageSoulEscapeFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageTrembleFilter;
import com.dianping.video.videofilter.gpuimage.OpenGlUtils;
import com.dianping.video.videofilter.transcoder.utils.CodecCIUtils;
import com.meituan.android.paladin.b;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * VideoTrackTranscoder 支持裁切视频（裁最前面若干秒）</p>
 * 必须保证视频首帧是 I Frame
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoTrackTranscoder implements TrackTranscoder {

    private static final String TAG = "VideoTrackTranscoder";
    /**
     * Results of one drain call: NONE means nothing could be done now, SHOULD_RETRY_IMMEDIATELY
     * means a format or buffer change was handled and the same stage should be polled again,
     * CONSUMED means one buffer was processed.
     */
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;
    /**
     * States of an encoder sync-frame request: WAITING blocks further requests until a sync frame
     * shows up in the encoder output, which sets CONSUMED.
     */
    private static final int REQUEST_IFRAME_STATE_NONE = 0;
    private static final int REQUEST_IFRAME_STATE_WAITING = 1;
    private static final int REQUEST_IFRAME_STATE_CONSUMED = 2;

    private final MediaExtractor mExtractor;
    private final QueuedMuxer mMuxer;
    /**
     * Shared by drainDecoder and drainEncoder; it can be reused because each drain reads its
     * contents before the next dequeue refills it.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private final int mTrackIndex;

    private final MediaFormat mOutputFormat;
    /**
     * Set once from the encoder's first INFO_OUTPUT_FORMAT_CHANGED; a second change throws, and an
     * encoded buffer arriving while it is still null throws.
     */
    private MediaFormat mActualOutputFormat;

    private MediaCodec mDecoder;
    private OutputSurface mDecoderOutputSurfaceWrapper;

    private MediaCodec mEncoder;
    private InputSurface mEncoderInputSurfaceWrapper;
    private boolean mSavedCover;

    /**
     * End-of-stream flag for each stage; once a flag is set, the matching drain method returns
     * NONE at once, and mIsEncoderEOS alone decides isFinished.
     */
    private boolean mIsExtractorEOS;
    private boolean mIsDecoderEOS;
    private boolean mIsEncoderEOS;
    private boolean mDecoderStarted;
    private boolean mEncoderStarted;

    private ByteBuffer[] mDecoderInputBuffers;
    private ByteBuffer[] mEncoderOutputBuffers;
    /**
     * Timestamp of the last encoder buffer handled, starting at the seek position; drainExtractor
     * stops feeding input once it reaches mEndUs.
     */
    private long mWrittenPresentationTimeUs;
    /**
     * All filter sections from the model, plus the one currently in force, which is cleared once
     * frame time passes its end and then looked up again.
     */
    private ArrayList<SectionFilterData> mSectionFilterDatas;
    private SectionFilterData mCurSectionFilterData;
    private GPUImageFilter mCurrentFilter = null;
    private long mStartUs;
    private long mEndUs;
    private TranscodeVideoModel videoModel;
    private int mSdkInt = Build.VERSION.SDK_INT;
    /**
     * Presentation time of the last sync frame seen in encoder output, used to space forced sync
     * frames by videoModel.iFrameInternal milliseconds.
     */
    private long mLastIFrameTs;
    private int mRequestIFrameState;
    /**
     * Becomes true at the first sync frame written after mStartUs in exact-clip mode; from then on
     * every encoded buffer is written.
     */
    private boolean mMuxerStarted;
    /**
     * Whether mCurrentFilter has been built and added for mCurSectionFilterData; reset when that
     * section ends.
     */
    private boolean mFilterDataInitialized = false;
    /**
     * Created only when the model asks for frame info; it collects one letter per sample fed to
     * the decoder.
     */
    private StringBuilder mVideoFrameInfos;

    static {
        b.a("1f410bdddb4734992832f6f74ea7a526");
    }

    public VideoTrackTranscoder(MediaExtractor extractor, int trackIndex,
                                MediaFormat outputFormat, QueuedMuxer muxer) {
        mExtractor = extractor;
        mTrackIndex = trackIndex;
        mOutputFormat = outputFormat;
        mMuxer = muxer;
    }

    @Override
    public void setup() {
        // The extractor only returns samples of selected tracks.
        mExtractor.selectTrack(mTrackIndex);
        try {
            final String outputMineType = mOutputFormat.getString(MediaFormat.KEY_MIME);
            mEncoder = MediaCodec.createEncoderByType(outputMineType);
            LogManager.getLogManager().addLog("encoder name = " + mEncoder.getName());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        //默认编码器不能配置的时候,遍历所有的硬编
        String defaultEncoderName = mEncoder.getName();
        List<String> encoderList = null;
        // The encoder for the output MIME type is configured first; if that throws, every other
        // codec in the supported list is tried in order, each previous instance released first,
        // and the first one that configures is kept.
        try {
            mEncoder.configure(mOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            encoderList = CodecCIUtils.getSupportedCodecsbyMimeType(mOutputFormat.getString(MediaFormat.KEY_MIME), true);
            StringBuilder configInfo = new StringBuilder();
            boolean configFinish = false;
            for (String encoderName : encoderList) {
                if (encoderName.equals(defaultEncoderName)) {
                    continue;
                }
                if (mEncoder != null) {
                    mEncoder.release();
                }
                try {
                    mEncoder = MediaCodec.createByCodecName(encoderName);
                    mEncoder.configure(mOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    configFinish = true;
                    break;
                } catch (Exception ec) {
                    ec.printStackTrace();
                }
            }

            // When no codec configures, the original exception from the default codec is rethrown,
            // not the last fallback's.
            if (!configFinish) {
                LogManager.getLogManager().addLog("all encoder codecs configure failed ");
                throw e;
            }
            // The logged list holds every candidate, including the default and any not reached
            // after the one that succeeded.
            for (String encoderName : encoderList) {
                configInfo.append(encoderName);
                configInfo.append("\r\n");
            }

            configInfo.append("default codec configure failed,")
                    .append(" but codec = ")
                    .append(mEncoder.getName())
                    .append(" configure successfully");
            LogManager.getLogManager().putInfo("encoderConfigInfo", configInfo.toString());
            LogManager.getLogManager().addLog(configInfo.toString());
        }
        // MediaCodec requires the input surface to be created after configure and before start;
        // making it current here lets the later drawImage and swapBuffers calls on this thread
        // target the encoder.
        mEncoderInputSurfaceWrapper = new InputSurface(mEncoder.createInputSurface());
        mEncoderInputSurfaceWrapper.makeCurrent();
        mEncoder.start();
        mEncoderStarted = true;
        // Legacy buffer array, indexed by the values dequeueOutputBuffer returns; refreshed on
        // INFO_OUTPUT_BUFFERS_CHANGED.
        mEncoderOutputBuffers = mEncoder.getOutputBuffers();

        final MediaFormat inputFormat = mExtractor.getTrackFormat(mTrackIndex);
        // Rotation is zeroed in the decoder's format, so the decoder is configured as if the
        // stream were unrotated.
        if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            inputFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
        }

        // The output size goes into the shared model before OutputSurface is built from it, so
        // setConfig must have run or videoModel is null and this throws.
        videoModel.outputVideoWidth = mOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
        videoModel.outputVideoHeight = mOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        mDecoderOutputSurfaceWrapper = new OutputSurface(videoModel);

        String decoderName = null;
        try {
            mDecoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            decoderName = mDecoder.getName();
            LogManager.getLogManager().addLog("decoder name = " + mDecoder.getName());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        try {
            // The decoder falls back the same way as the encoder, over the list for the input MIME
            // type, rendering to the decoder output surface each time.
            mDecoder.configure(inputFormat, mDecoderOutputSurfaceWrapper.getSurface(), null, 0);
        } catch (Exception e) {
            encoderList = CodecCIUtils.getSupportedCodecsbyMimeType(inputFormat.getString(MediaFormat.KEY_MIME), false);
            boolean configFinish = false;
            StringBuilder configInfo = new StringBuilder();
            for (String encoderName : encoderList) {
                if (encoderName.equals(decoderName)) {
                    continue;
                }
                if (mDecoder != null) {
                    mDecoder.release();
                }
                try {
                    mDecoder = MediaCodec.createByCodecName(encoderName);
                    mDecoder.configure(inputFormat, mDecoderOutputSurfaceWrapper.getSurface(), null, 0);
                    configFinish = true;
                    break;
                } catch (Exception ec) {
                    ec.printStackTrace();
                }
            }
            if (!configFinish) {
                LogManager.getLogManager().addLog("all decoder codecs configure failed ");
                throw e;
            }
            for (String encoderName : encoderList) {
                configInfo.append(encoderName);
                configInfo.append("\r\n");
            }

            configInfo.append("default codec configure failed,")
                    .append(" but codec = ")
                    .append(mDecoder.getName())
                    .append(" configure successfully");
            LogManager.getLogManager().putInfo("decoderConfigInfo", configInfo.toString());
            LogManager.getLogManager().addLog(configInfo.toString());
        }

        mDecoder.start();
        mDecoderStarted = true;
        // drainExtractor fills these by the index dequeueInputBuffer returns.
        mDecoderInputBuffers = mDecoder.getInputBuffers();
    }

    @Override
    public void setConfig(TranscodeVideoModel model) {
        // sectionFilterDatas must be non-null here, since its size is logged below.
        this.videoModel = model;
        this.mSectionFilterDatas = model.sectionFilterDatas;
        if (model.needCollectVideoInfo) {
            mVideoFrameInfos = new StringBuilder();
        }
        CodeLogProxy.getInstance().print(TAG, " size=" + mSectionFilterDatas.size());
    }

    @Override
    public void focusFinish() {


    }

    @Override
    public MediaFormat getDeterminedFormat() {
        // Null until the encoder reports its output format.
        return mActualOutputFormat;
    }

    @Override
    public void seekTo(long startUs) {
        // Seeking to the previous sync frame starts decoding at a decodable frame; frames between
        // it and startUs are still decoded and encoded, and exact-clip mode drops them before the
        // muxer.
        mExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // The written time starts at startUs so drainExtractor's end check counts from the seek
        // point.
        mWrittenPresentationTimeUs = startUs;
        mStartUs = startUs;
    }

    @Override
    public boolean stepPipeline(long endUs) {
        // mEndUs is refreshed on every step. All drains use a zero timeout so none blocks, and the
        // result is true if any stage did work, telling the caller another step may make progress.
        this.mEndUs = endUs;
        boolean busy = false;
        int status;

        while (drainEncoder(0) != DRAIN_STATE_NONE) busy = true;
        // The decoder loop repeats only on format or buffer changes, so at most one decoded frame
        // reaches the encoder per step; the extractor loop afterwards fills as many decoder input
        // buffers as are free.
        do {
            status = drainDecoder(0);
            if (status != DRAIN_STATE_NONE) busy = true;
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);
        while (drainExtractor(0) != DRAIN_STATE_NONE) busy = true;
        return busy;
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return mWrittenPresentationTimeUs;
    }

    @Override
    public boolean isFinished() {
        // Finished only once the encoder has emitted its end-of-stream buffer.
        return mIsEncoderEOS;
    }

    @Override
    public void release() {
        // Surfaces are released before the codecs, and stop runs only on a codec whose start
        // succeeded.
        if (mDecoderOutputSurfaceWrapper != null) {
            mDecoderOutputSurfaceWrapper.release();
            mDecoderOutputSurfaceWrapper = null;
        }
        if (mEncoderInputSurfaceWrapper != null) {
            mEncoderInputSurfaceWrapper.release();
            mEncoderInputSurfaceWrapper = null;
        }
        if (mDecoder != null) {
            if (mDecoderStarted) mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }
        if (mEncoder != null) {
            if (mEncoderStarted) mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }

    private int drainExtractor(long timeoutUs) {
        if (mIsExtractorEOS) return DRAIN_STATE_NONE;
        // A sample from another track is left unread and nothing is fed this time; -1 means the
        // extractor has no more samples.
        int trackIndex = mExtractor.getSampleTrackIndex();
        if (trackIndex >= 0 && trackIndex != mTrackIndex) {
            return DRAIN_STATE_NONE;
        }

        // An input buffer is dequeued before the end check because signalling end of stream needs
        // an empty input buffer too.
        final int result = mDecoder.dequeueInputBuffer(timeoutUs);
        if (result < 0) return DRAIN_STATE_NONE;

        // End is reached when samples run out or encoder output has reached mEndUs; e.g. with
        // mEndUs 5,000,000 and written time 5,000,000 an empty EOS buffer is queued and no more
        // samples are read.
        if (trackIndex < 0 || mEndUs <= getWrittenPresentationTimeUs()) {
            mIsExtractorEOS = true;
            mDecoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return DRAIN_STATE_NONE;
        }
        final int sampleSize = mExtractor.readSampleData(mDecoderInputBuffers[result], 0);
        // Sync samples are passed on as key frames; with info collection on, each sample adds K
        // for sync and B for any other, so KBBK means four samples of which two were sync.
        final boolean isKeyFrame = (mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
        if (videoModel.needCollectVideoInfo) {
            if (isKeyFrame) {
                mVideoFrameInfos.append("K");
            } else {
                mVideoFrameInfos.append("B");
            }
        }
        mDecoder.queueInputBuffer(result, 0, sampleSize, mExtractor.getSampleTime(), isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        // Advancing only after queueing keeps the size, time and flags read from the same sample.
        mExtractor.advance();
        return DRAIN_STATE_CONSUMED;
    }

    private int drainDecoder(long timeoutUs) {
        if (mIsDecoderEOS) return DRAIN_STATE_NONE;
        // Format and buffer changes return RETRY so stepPipeline polls the decoder again at once;
        // output goes to a surface, so no buffer array needs refreshing.
        int result = mDecoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }

        // Because the encoder takes input from a surface, end of stream reaches it through
        // signalEndOfInputStream rather than a queued buffer; size is zeroed so the EOS buffer is
        // not rendered.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mEncoder.signalEndOfInputStream();
            mIsDecoderEOS = true;
            mBufferInfo.size = 0;
            CodeLogProxy.getInstance().print(TAG, "video track decode end");
            if (videoModel.needCollectVideoInfo) {
                videoModel.videoInfos.put("videoFrameInfos", mVideoFrameInfos.toString());
            }
        }

        // Order matters: releaseOutputBuffer with true sends the frame to the decoder surface,
        // sticker alpha and filter state are set for this frame's time, awaitNewImage waits for
        // the frame, drawImage draws it, the encoder surface gets the time in nanoseconds
        // (microseconds × 1000), and swapBuffers submits it.
        boolean doRender = (mBufferInfo.size > 0);
        mDecoder.releaseOutputBuffer(result, doRender);
        if (doRender) {
            handleStickerEnterAni(mBufferInfo.presentationTimeUs);
            onDecodeProgress(mBufferInfo.presentationTimeUs);
            mDecoderOutputSurfaceWrapper.awaitNewImage();
            mDecoderOutputSurfaceWrapper.drawImage();
            mEncoderInputSurfaceWrapper.setPresentationTime(mBufferInfo.presentationTimeUs * 1000);
            mEncoderInputSurfaceWrapper.swapBuffers();
        }
        return DRAIN_STATE_CONSUMED;
    }

    /**
     * 处理贴纸出场动画，2s~2.5s 内透明度从1->0
     */
    private void handleStickerEnterAni(long us) {
        // Alpha is 1 before 2000 ms, falls linearly to 0 over 2000–2500 ms and is 0 afterwards;
        // e.g. 2,250,000 us gives 2250 ms and alpha (2500 - 2250) / 500 = 0.5. The clamps hold it
        // within 0..1.
        long ms = us / 1000;
        if (ms < 2000) {
            mDecoderOutputSurfaceWrapper.setStickerAni(1.0f);
        } else if ((ms >= 2000) && (ms < (2000 + 500.0))) {
            float alpha = (2500 - ms) * 1.0F / 500;
            if (alpha > 1) {
                alpha = 1;
            }
            if (alpha < 0) {
                alpha = 0;
            }
            mDecoderOutputSurfaceWrapper.setStickerAni(alpha);
        } else {
            mDecoderOutputSurfaceWrapper.setStickerAni(0);
        }
    }

    private void readDataFromGpuAsCover(long us) {
        if ((us >= 200000 && us <= 2500000) && (!mSavedCover) && !TextUtils.isEmpty(videoModel.targetVideoCoverPath)) {
            Bitmap sourceBitmap;
            sourceBitmap = OpenGlUtils.readDataFromGPU(videoModel.outputVideoWidth, videoModel.outputVideoHeight);
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            int basePixel = sourceBitmap.getPixel(0, 0);
            boolean allSamePixels = true;
            //随机采样若干点，代替逐像素的双层循环
            for (int x = 0; x < 100; x++) {
                int px = (int) (Math.random() * width);
                int py = (int) (Math.random() * height);
                //若不同点存在则认定bitmap非空
                if (sourceBitmap.getPixel(px, py) != basePixel) {
                    allSamePixels = false;
                }
            }
            if (allSamePixels) {
                CodeLogProxy.getInstance().print(TAG, "bitmap is invalide");
                return;
            }
            mSavedCover = true;
            Bitmap newBM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBM);
            Matrix matrix = new Matrix();
            matrix.postScale(1f, -1f);     //镜像垂直翻转
            Bitmap bitmap1 = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
            Rect srcRect = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap1, srcRect, dstRect, null);
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(videoModel.targetVideoCoverPath));
                newBM.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != bufferedOutputStream) {
                    try {
                        bufferedOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the first section in list order whose half-open range [startMs, endMs) holds the
     * value, which the caller passes in milliseconds; null when none does, including for an empty
     * list.
     */
    private SectionFilterData findSuitableFilter(long us, ArrayList<SectionFilterData> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).startMs <= us && us < list.get(i).endMs) {
                return list.get(i);
            }
        }
        return null;
    }


    /**
     * 当解码器进度传回时，在此调用
     *
     * @param us 当前解码帧的时间戳（微秒）
     */
    private void onDecodeProgress(long us) {
        //没有滤镜数据时，直接return
        if (mSectionFilterDatas == null) {
            return;
        }

        // A search runs only when no section is active, so a section stays in force until its end
        // passes even if later sections overlap it.
        if (mCurSectionFilterData == null) {
            mCurSectionFilterData = findSuitableFilter(us / 1000, mSectionFilterDatas);
        }

        if (mCurSectionFilterData == null) {
            return;
        }

        // Section bounds are in milliseconds and scaled to microseconds here; a frame exactly at
        // endMs × 1000 neither applies effects nor ends the section, so removal waits for a later
        // frame.
        if (us >= mCurSectionFilterData.startMs * 1000 && (us < mCurSectionFilterData.endMs * 1000)) {
            // On the first frame of a section the filter is built from the section's class; the
            // lookup class and unknown classes give null, and addFilter still receives that null.
            if (!mFilterDataInitialized) {
                Class clazz = mCurSectionFilterData.filterClass;
                if (clazz == GPUImageLookupFilter.class) {
                    mCurrentFilter = null;
                } else if (clazz == GPUImageTrembleFilter.class) {
                    mCurrentFilter = new GPUImageTrembleFilter();
                } else if (clazz == GPUImageSoulEscapeFilter.class) {
                    mCurrentFilter = new GPUImageSoulEscapeFilter();
                } else if (clazz == GPUImageSeventiesFilter.class) {
                    mCurrentFilter = new GPUImageSeventiesFilter();
                } else {
                    mCurrentFilter = null;
                }
                mDecoderOutputSurfaceWrapper.addFilter(-1, mCurrentFilter);
                mFilterDataInitialized = true;
                CodeLogProxy.getInstance().print(TAG, " filter start us=" + us);
            }

            //每次都设置一下
            long timelongMs = (us / 1000) - mCurSectionFilterData.startMs;
            // Effect parameters are recomputed on every frame from timelongMs, the time since
            // section start, and its position within the current second; e.g. a frame 1300 ms into
            // the section gives 300.
            long timelongMsInSecond = timelongMs % 1000;
            if (mCurrentFilter instanceof GPUImageTrembleFilter) {
                double halfSecond = 1000 * 1.0 / 2;
                // Each second splits into two 500 ms halves and countPeriod is twice the position
                // in the half, 0..998. Scale stays 1 up to 600, the first 300 ms of a half, then
                // grows as countPeriod × 0.15 / 1000 + 1; e.g. 450 ms into a half gives 900 and
                // scale 1.135.
                double timeInHalf = timelongMsInSecond >= halfSecond ? timelongMsInSecond - halfSecond : timelongMsInSecond;
                long countPeriod = (long) (timeInHalf / 0.5);
                double scale;
                if (countPeriod <= 1000 * 1.0 * 3 / 5) {
                    scale = 1;
                } else {
                    double percent = 0.15;
                    scale = countPeriod * percent / (1000 * 1.0) + 1;
                }
                ((GPUImageTrembleFilter) mCurrentFilter).setScale((float) scale);
            } else if (mCurrentFilter instanceof GPUImageSoulEscapeFilter) {
                double mixturePercent;
                double timerScale;
                // 1000 × 0.04 × 16 is 640 ms. At exactly 0 ms into a second the mix is 0.2 and
                // scale 1; above 0 up to 640 ms the mix is 0.195 and scale is 1 + 1.15 × ms /
                // 1000, e.g. 320 ms gives 1.368; past 640 ms scale is 1 and the mix is set to 0
                // below.
                if (timelongMsInSecond <= 0 || (timelongMsInSecond > 1000 * 0.04 * 16)) {
                    timerScale = 1;
                    mixturePercent = 0.2;
                } else {
                    mixturePercent = 0.195;
                    mixturePercent = Math.max(0, mixturePercent);
                    timerScale = 1 + 1.15 * timelongMsInSecond / (1000 * 1.0);
                }

                if (timelongMsInSecond > 1000 * 0.04 * 16) {
                    mixturePercent = 0;
                }
                ((GPUImageSoulEscapeFilter) mCurrentFilter).setMixturePercent((float) mixturePercent);
                ((GPUImageSoulEscapeFilter) mCurrentFilter).setScale((float) timerScale);
            } else if (mCurrentFilter instanceof GPUImageSeventiesFilter) {
                //0.5s-0.6s 出现抖动
                if ((timelongMs >= 0.5 * 1000) && (timelongMs < 0.5 * 1000 + 0.1 * 1000)) {
                    ((GPUImageSeventiesFilter) mCurrentFilter).setScanLineJitter(0.03f, 0.03f);
                    ((GPUImageSeventiesFilter) mCurrentFilter).setHorizontalShake(0.004f);
                }
                //2s,4s,6s，每个周期0%-10%、15%-25%出现抖动
                else if (Math.floor(timelongMs / 1000.0) % 2 == 0 && timelongMs >= 2 * 1000) {
                    // Only even whole seconds from 2 s on count, and currentPeriod is the
                    // millisecond within that second. Jitter is on for 0–99 ms and for over 150 up
                    // to 250 ms; e.g. 4180 ms lies in second 4 at period 180 so jitter is on,
                    // while 3050 ms lies in an odd second and is off.
                    long currentPeriod = timelongMs - ((int) Math.floor(timelongMs / 1000.0)) * 1000;
                    if ((currentPeriod >= 0 && currentPeriod < 0.1 * 1000) || (currentPeriod > 0.15 * 1000 && currentPeriod <= 0.25 * 1000)) {
                        ((GPUImageSeventiesFilter) mCurrentFilter).setScanLineJitter(0.03f, 0.03f);
                        ((GPUImageSeventiesFilter) mCurrentFilter).setHorizontalShake(0.004f);
                    } else {
                        ((GPUImageSeventiesFilter) mCurrentFilter).setScanLineJitter(0.0f, 0.0f);
                        ((GPUImageSeventiesFilter) mCurrentFilter).setHorizontalShake(0.0f);
                    }
                } else {
                    ((GPUImageSeventiesFilter) mCurrentFilter).setScanLineJitter(0.0f, 0.0f);
                    ((GPUImageSeventiesFilter) mCurrentFilter).setHorizontalShake(0.0f);
                }
            }
        } else if (us > mCurSectionFilterData.endMs * 1000) {
            //置空，下次重新找
            mDecoderOutputSurfaceWrapper.removeFilter(mCurrentFilter);
            // removeFilter receives mCurrentFilter even when it is null, and the frame that ends a
            // section does not start a new one.
            mFilterDataInitialized = false;
            mCurSectionFilterData = null;
            CodeLogProxy.getInstance().print(TAG, " filter end us=" + us);

        }
        CodeLogProxy.getInstance().print(TAG, " us=" + us);
    }

    private int drainEncoder(long timeoutUs) {
        if (mIsEncoderEOS) return DRAIN_STATE_NONE;
        // The output format change is accepted once and handed to the muxer before any encoded
        // data, which is why a data buffer arriving first throws.
        int result = mEncoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                if (mActualOutputFormat != null) {
                    throw new RuntimeException("Video output format changed twice.");
                }
                mActualOutputFormat = mEncoder.getOutputFormat();
                mMuxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, mActualOutputFormat);
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                mEncoderOutputBuffers = mEncoder.getOutputBuffers();
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }

        if (mActualOutputFormat == null) {
            throw new RuntimeException("Could not determine actual output format.");
        }

        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsEncoderEOS = true;
            // Size, offset and time are zeroed while the flags are kept, so the end-of-stream
            // buffer goes through the write path with no payload.
            mBufferInfo.set(0, 0, 0, mBufferInfo.flags);
            CodeLogProxy.getInstance().print(TAG, " video track encode end");
        }

        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // Codec-config buffers are released unwritten and the encoder is polled again at once.
            mEncoder.releaseOutputBuffer(result, false);
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }


        if (videoModel.isInsertIFrame || videoModel.isReverseVideo) {
            if (mSdkInt >= 19 && mRequestIFrameState != REQUEST_IFRAME_STATE_WAITING &&
                    (mBufferInfo.presentationTimeUs - mLastIFrameTs) > videoModel.iFrameInternal * 1000L) {
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                mEncoder.setParameters(params);
                mRequestIFrameState = REQUEST_IFRAME_STATE_WAITING;
                CodeLogProxy.getInstance().print(TAG, "request output I Frame ts = " + mBufferInfo.presentationTimeUs);
            }
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0) {
                mLastIFrameTs = mBufferInfo.presentationTimeUs;
                mRequestIFrameState = REQUEST_IFRAME_STATE_CONSUMED;
                CodeLogProxy.getInstance().print(TAG, "I Frame ts = " + mLastIFrameTs);
            }
        }

        // In exact-clip mode nothing at or before mStartUs is written; the first later frame
        // written must be a sync frame so output starts decodable, and until one arrives a sync
        // frame is requested once and the other frames are dropped.
        if (videoModel.clipVideoExactly && mSdkInt >= 19) {
            if (mMuxerStarted) {
                mMuxer.writeSampleData(QueuedMuxer.SampleType.VIDEO, mEncoderOutputBuffers[result], mBufferInfo);
                CodeLogProxy.getInstance().print(TAG, "write video frame to mp4, bufferInfo : " + FrameControlUnit.buffer2String(mBufferInfo));
            } else if (mBufferInfo.presentationTimeUs > mStartUs) {
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0) {
                    mMuxer.writeSampleData(QueuedMuxer.SampleType.VIDEO, mEncoderOutputBuffers[result], mBufferInfo);
                    mMuxerStarted = true;
                    mRequestIFrameState = REQUEST_IFRAME_STATE_CONSUMED;
                    CodeLogProxy.getInstance().print(TAG, "Muxer(clipVideoExactly) start to write video sample data bufferInfo : " + FrameControlUnit.buffer2String(mBufferInfo));
                } else if(mRequestIFrameState != REQUEST_IFRAME_STATE_WAITING){
                    Bundle params = new Bundle();
                    params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                    mRequestIFrameState = REQUEST_IFRAME_STATE_WAITING;
                    mEncoder.setParameters(params);
                    CodeLogProxy.getInstance().print(TAG, "Muxer(clipVideoExactly) video frame is AsyncFrame bufferInfo : " + FrameControlUnit.buffer2String(mBufferInfo));
                }
            } else {
                CodeLogProxy.getInstance().print(TAG, "Skip this frame , bufferInfo : " + FrameControlUnit.buffer2String(mBufferInfo));
            }
        } else {
            // Without exact clipping every non-config buffer is written, including frames from the
            // seek's sync point before mStartUs.
            mMuxer.writeSampleData(QueuedMuxer.SampleType.VIDEO, mEncoderOutputBuffers[result], mBufferInfo);
        }
        // The written time advances for dropped frames too, so drainExtractor's end check follows
        // encoder progress rather than muxed output only.
        mWrittenPresentationTimeUs = mBufferInfo.presentationTimeUs;
        mEncoder.releaseOutputBuffer(result, false);
        return DRAIN_STATE_CONSUMED;
    }

    public void drainMuxer() {
        // Delegates to the muxer passed to the constructor.
        mMuxer.drainMuxer();
    }
}
