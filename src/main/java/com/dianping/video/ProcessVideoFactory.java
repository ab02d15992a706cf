/*
 * Collects video-processing options through chainable setters into one TranscodeVideoModel;
 * processVideo then runs the job and returns whether it succeeded. processVideo fills in defaults
 * (format strategy, rotation and bitrate from file metadata, a one-filter GPU group). When
 * background music is set, it decodes the music to a PCM file cached by path and sample rate, and
 * prepares an AAC copy only when the source video has no audio track. It then tries
 * MediaTranscoder, falls back to CustomFFmpeg when allowed, and removes a generated AAC file.
 * Setters only store values, so they must all run before processVideo.
 */
package com.dianping.video;

import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.nvnetwork.cache.MD5;
import com.dianping.util.exception.ExceptionUtil;
import com.dianping.video.audio.AudioDecodeFactory;
import com.dianping.video.audio.AudioEngine;
import com.dianping.video.ffmpeg.CustomFFmpeg;
import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.model.RenderFilterInfo;
import com.dianping.video.model.RenderStrategyModel;
import com.dianping.video.model.SectionFilterData;
import com.dianping.video.model.TranscodeVideoModel;
import com.dianping.video.util.LogManager;
import com.dianping.video.util.VideoUtils;
import com.dianping.video.videofilter.gpuimage.GPUImageExtTexFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.transcoder.MediaTranscoder;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategy;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于处理视频，支持裁剪、滤镜、背景音乐等功能。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ProcessVideoFactory {

    private static final boolean DEBUG = false;
    private static final String TAG = "ProcessVideoFactory";

    /**
     * Single model shared by every setter and by processVideo, which also writes defaults and
     * derived values into it (format strategy, rotation, bitrate, PCM and AAC paths), so a second
     * run sees what the first one filled in.
     */
    private TranscodeVideoModel videoModel;
    /**
     * Optional outside listener; the hardware-transcode listener built in processVideo forwards
     * each of its events here when this is non-null, while the software path does not call it.
     */
    private MediaTranscoder.OnTranscodeListener transcodeListener;
    /**
     * Optional listener for the combined progress of the audio-decode and video-transcode phases,
     * weighted by AUDIO_WEIGHT and VIDEO_WEIGHT.
     */
    private IProcessVideoProgressListener processVideoProgressListener;

    static {
        b.a("d328d515f1153b57e3eafcbd9984d685");
    }

    /**
     * Receives the weighted overall progress: with background music, audio decoding covers 0 to
     * 0.2 and the transcode 0.2 to 1.0; without music the transcode progress is passed on
     * unchanged.
     */
    public interface IProcessVideoProgressListener {
        /**
         * @param progress 0-1.0
         */
        void onProgress(float progress);
    }

    /**
     * Creates a task to decode {@code originVideoPath} and re-encode to {@code targetVideoPath}.
     *
     * @param originVideoPath Path of source video file.
     * @param targetVideoPath Path of destination video file.
     */
    public ProcessVideoFactory(final String originVideoPath, final String targetVideoPath) {
        // All other model fields keep TranscodeVideoModel's own defaults until a setter or
        // processVideo changes them.
        videoModel = new TranscodeVideoModel();
        videoModel.originVideoPath = originVideoPath;
        videoModel.targetVideoPath = targetVideoPath;
    }

    public ProcessVideoFactory updateOriginVideoPath(final String originVideoPath) {
        videoModel.originVideoPath = originVideoPath;
        return this;
    }

    public ProcessVideoFactory updateTargetVideoPath(final String targetVideoPath) {
        videoModel.targetVideoPath = targetVideoPath;
        return this;
    }

    public ProcessVideoFactory setRenderFilter(GPUImageFilterGroup gpuImageFilterGroup) {
        videoModel.gpuImageFilterGroup = gpuImageFilterGroup;
        return this;
    }

    /**
     * Stores both bounds as given, with no range or order check here.
     */
    public ProcessVideoFactory setVideoDurationClip(long clipVideoStart, long clipVideoEnd) {
        videoModel.clipVideoStart = clipVideoStart;
        videoModel.clipVideoEnd = clipVideoEnd;
        return this;
    }

    /**
     * 裁剪画面大小: 左上右下说明
     */
    public ProcessVideoFactory setVideoSizeClip(float marginLeft, float marginTop, float marginRight, float marginButtom) {
        videoModel.leftMargin = marginLeft;
        videoModel.topMargin = marginTop;
        videoModel.rightMargin = marginRight;
        videoModel.bottomMargin = marginButtom;
        // clipSize is switched on by any call of this method, and no setter in this class switches
        // it back off.
        videoModel.clipSize = true;
        return this;
    }

    public ProcessVideoFactory setVideoLocation(double longitude, double latitude) {
        videoModel.longitude = longitude;
        videoModel.latitude = latitude;
        return this;
    }

    /**
     * processVideo reads this only when no format strategy was set, to pick the default one; once
     * setFormatStrategy is used it no longer affects that choice.
     */
    public ProcessVideoFactory setSquare(boolean square) {
        videoModel.isSquare = square;
        return this;
    }

    public ProcessVideoFactory setFormatStrategy(MediaFormatStrategy formatStrategy) {
        videoModel.formatStrategy = formatStrategy;
        return this;
    }

    /**
     * needProcessAudio turns on the background-music branch of processVideo; there, mixType 2
     * skips decoding the music and any other value decodes it to PCM.
     */
    public ProcessVideoFactory setBackgroundMusic(String originAudioPath, int mixType) {
        videoModel.originAudioPath = originAudioPath;
        videoModel.mixType = mixType;
        videoModel.needProcessAudio = true;
        return this;
    }

    /**
     * Allows the CustomFFmpeg fallback, which processVideo runs only when the hardware transcode
     * was skipped or returned false.
     */
    public ProcessVideoFactory enableTranscodedBySoftWare(boolean enableTranscodeBySoftWare) {
        videoModel.enableTranscodeBySoftWare = enableTranscodeBySoftWare;
        return this;
    }

    public ProcessVideoFactory setRenderStrategyModel(RenderStrategyModel renderStrategyModel) {
        videoModel.renderStrategyMode = renderStrategyModel;
        return this;
    }

    /**
     * Overload that also stores the filter info lists; the one-argument version leaves
     * renderFilterInfos as it was.
     */
    public ProcessVideoFactory setRenderStrategyModel(RenderStrategyModel renderStrategyModel, ArrayList<ArrayList<RenderFilterInfo>> list) {
        videoModel.renderStrategyMode = renderStrategyModel;
        videoModel.renderFilterInfos = list;
        return this;
    }

    /**
     * Only stores the flag and the four paths; processVideo itself does not read them.
     */
    public ProcessVideoFactory setCompressedData2Draft(boolean compressedData2Draft, String videoCompressedDataDraftPath, String videoCompressedDataDocPath, String audioCompressedDataDraftPath, String audioCompressedDataDocPath) {
        videoModel.compressedData2Draft = compressedData2Draft;
        videoModel.videoCompressedDataDraftPath = videoCompressedDataDraftPath;
        videoModel.videoCompressedDataDocPath = videoCompressedDataDocPath;
        videoModel.audioCompressedDataDraftPath = audioCompressedDataDraftPath;
        videoModel.audioCompressedDataDocPath = audioCompressedDataDocPath;
        return this;
    }

    /**
     * When true, processVideo never calls MediaTranscoder and returns false unless
     * enableTranscodedBySoftWare(true) was also called and the software path succeeds.
     */
    public ProcessVideoFactory disableTranscodeByHardware(boolean disableTranscodeByHardWare) {
        videoModel.disableTranscodedByHardWare = disableTranscodeByHardWare;
        return this;
    }

    public ProcessVideoFactory setSectionFilterDatas(ArrayList<SectionFilterData> sectionFilterDatas) {
        videoModel.sectionFilterDatas = sectionFilterDatas;
        return this;
    }


    public ProcessVideoFactory setIFrameInterval(long iFrameInternal) {
        // Zero or negative intervals are ignored, leaving any earlier interval and the
        // isInsertIFrame flag unchanged.
        if (iFrameInternal > 0) {
            videoModel.iFrameInternal = iFrameInternal;
            videoModel.isInsertIFrame = true;
        }
        return this;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public ProcessVideoFactory setReverseVideo(boolean isReverseVideo) {
        videoModel.isReverseVideo = isReverseVideo;
        // Clears an interval from setIFrameInterval but leaves isInsertIFrame as it was; calling
        // setIFrameInterval afterwards sets the interval again, so the order of the two calls
        // matters.
        videoModel.iFrameInternal = 0;
        return this;
    }

    public ProcessVideoFactory collectVideoInfo(boolean needCollectVideoInfo, HashMap<String, String> map) {
        videoModel.needCollectVideoInfo = needCollectVideoInfo;
        // The map is stored only when collection is enabled; passing false keeps any earlier map
        // in the model.
        if (needCollectVideoInfo) {
            videoModel.videoInfos = map;
        }
        return this;
    }

    public ProcessVideoFactory setVideoClipExactly(boolean clipVideoExactly) {
        videoModel.clipVideoExactly = clipVideoExactly;
        return this;
    }

    public ProcessVideoFactory setOriginVideoBitrate(int originVideoBitrate) {
        videoModel.originVideoBitrate = originVideoBitrate;
        return this;
    }

    public ProcessVideoFactory setOriginVideoOrientation(int rotationDegree) {
        videoModel.rotationDegree = rotationDegree;
        return this;
    }

    public ProcessVideoFactory setTranscodeListener(MediaTranscoder.OnTranscodeListener transcodeListener) {
        this.transcodeListener = transcodeListener;
        return this;
    }

    /**
     * 设置由GPU数据生成的目标视频封面的保存路径
     */
    public ProcessVideoFactory setPathOfCoverThatDataFromGpu(String targetVideoCoverPath) {
        videoModel.targetVideoCoverPath = targetVideoCoverPath;
        // A null path leaves readCoverFromGpu as it was, so an earlier non-null call keeps the
        // flag on.
        if (targetVideoCoverPath != null) {
            videoModel.readCoverFromGpu = true;
        }
        return this;
    }

    /**
     * 获取处理视频的进度
     */
    public ProcessVideoFactory setProcessVideoProgressListener(IProcessVideoProgressListener processVideoProgressListener) {
        this.processVideoProgressListener = processVideoProgressListener;
        return this;
    }

    /**
     * Runs synchronously and returns only after the transcode step has given its result. Returns
     * true only when the hardware or software transcode reports success. A failed music decode or
     * AAC encode returns false before any transcode. Any exception escaping the inner catches is
     * caught at the end, logged and turned into false.
     */
    public boolean processVideo() {
        try {
            // The default is picked from isSquare only when setFormatStrategy gave none; later
            // steps call setAudioPass on the strategy, so it must be non-null from here on.
            if (videoModel.formatStrategy == null) {
                videoModel.formatStrategy =
                        VideoUtils.getSuitableMediaFormatStrategy(videoModel.isSquare);
                Log.d(TAG, "create format strategy");
                LogManager.getLogManager().addLog("create format strategy");
            }

            LogManager.getLogManager().addLog(videoModel.toString());


            //get video info
            if (videoModel.rotationDegree < 0) {

                // Metadata is read only while rotationDegree is negative; a non-negative value
                // from setOriginVideoOrientation skips this block, and the bitrate then stays as
                // given by setOriginVideoBitrate.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                try {
                    retriever.setDataSource(videoModel.originVideoPath);
                } catch (IllegalArgumentException e) {
                    // When setDataSource(String) throws IllegalArgumentException, the retry opens
                    // the file itself and passes its descriptor; a failure of the retry is
                    // rethrown to the outer catch, and the stream is closed either way.
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(videoModel.originVideoPath);
                        retriever.setDataSource(inputStream.getFD());
                    } catch (Exception ex) {
                        throw ex;
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception exx) {
                                Log.e(TAG, "Can't close input stream: ", exx);
                            }
                        }
                    }
                }
                String rotation =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // A missing or non-numeric rotation makes parseInt throw, which ends processVideo
                // with false through the outer catch; the retriever is still released by the
                // finally.
                videoModel.rotationDegree = Integer.parseInt(rotation);

                String bitrate =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                // The bitrate is optional: an empty or absent value keeps the previous
                // originVideoBitrate.
                if (!TextUtils.isEmpty(bitrate)) {
                    videoModel.originVideoBitrate = Integer.parseInt(bitrate);
                }
                } finally {
                    retriever.release();
                }
                Log.d(TAG, "get origin video info");
                LogManager.getLogManager().addLog("get origin video info");
            }


            // Stays true unless the video was read without error and has no audio track; it then
            // decides whether an AAC copy of the music is prepared.
            boolean canUseHardWareAudio = true;
            if (videoModel.needProcessAudio) {
                //get audio info
                int sampleRate = 44100;
                {
                    // Reads the sample rate of the first audio track of the video, so the music is
                    // decoded at that rate; 44100 stays when there is no audio track, the track
                    // lacks the key, or reading fails.
                    MediaExtractor videoExtractor = new MediaExtractor();
                    try {

                        videoExtractor.setDataSource(videoModel.originVideoPath);

                        int trackCount = videoExtractor.getTrackCount();
                        // The loop breaks at the first audio track, so this count equals the track
                        // count only when no track is audio. Example: tracks video then audio give
                        // 1 of 2, so audio is present; a lone video track gives 1 of 1, and a file
                        // with zero tracks gives 0 of 0, both counting as no audio.
                        int trackNoAudioCount = 0;
                        for (int i = 0; i < trackCount; i++) {
                            MediaFormat format = videoExtractor.getTrackFormat(i);
                            String mime = format.getString(MediaFormat.KEY_MIME);
                            if (!mime.startsWith("audio/")) {
                                trackNoAudioCount++;
                                continue;
                            }

                            Log.d(TAG, "originVideo audioInfo: index = " + i);
                            // The channel count is only logged; the decode below always requests
                            // one channel.
                            int channel = 0;
                            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            }
                            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                                channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                            }
                            Log.d(TAG, "originVideo audioInfo: sampleRate = " + sampleRate + " channelCount = " + channel);
                            break;
                        }
                        //source video doesn't contain an audio track
                        if (videoExtractor.getTrackCount() == trackNoAudioCount) {
                            canUseHardWareAudio = false;
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        videoExtractor.release();
                    }
                }


                //mix type 2 skips decoding the background music
                if (videoModel.mixType != 2) {
                    // Stays true on a cache hit, so only a decode or an AAC encode can make this
                    // branch fail.
                    boolean decodeAudioResult = true;
                    //音频解码
                    if (TextUtils.isEmpty(videoModel.originAudioPcmCachePath)) {
                        // Without an explicit cache directory, PCM files are cached under the
                        // music file's parent directory.
                        videoModel.originAudioPcmCachePath = new File(videoModel.originAudioPath).getParent();
                    }
                    PcmCacheManager pcmCacheManager = new PcmCacheManager(videoModel.originAudioPcmCachePath);

                    // The cache key is the music path plus the video's sample rate, so the same
                    // music used with videos of different rates gets separate PCM files.
                    boolean isCache = pcmCacheManager.isCached(videoModel.originAudioPath, sampleRate);
                    CodeLogProxy.getInstance().print(TAG, "pcm file isCache : " + isCache);
                    if (!isCache) {
                        // createCachePcmPath makes the directories before the decoder writes, and
                        // returns null only when the hash directory cannot be created.
                        videoModel.originAudioPcmPath = pcmCacheManager.createCachePcmPath(videoModel.originAudioPath, sampleRate);
                        AudioDecodeFactory decodeFactory = new AudioDecodeFactory(videoModel.originAudioPath, videoModel.originAudioPcmPath);
                        // Decodes the whole music file (0 to Long.MAX_VALUE) as audio-only input
                        // into mono PCM at the video's sample rate.
                        decodeAudioResult = decodeFactory
                                .setIsVideo(false)
                                .setAudioDecodeTime(0, Long.MAX_VALUE)
                                .setAudioBitRate(16)
                                .setAudioSampleRate(sampleRate)
                                .setAudioChannels(1)
                                .setAudioDecodeListener(new AudioDecodeFactory.IAudioDecodeListener() {
                                    @Override
                                    public void onProgress(float progress) {
                                        if (ProcessVideoFactory.this.processVideoProgressListener != null) {
                                            // Audio decoding fills the first fifth of overall
                                            // progress: decoder progress 0.5 is reported as 0.1.
                                            // On a cache hit or with mixType 2 this phase reports
                                            // nothing, and the next report is already at least
                                            // 0.2.
                                            ProcessVideoFactory.this.processVideoProgressListener.onProgress(progress * AUDIO_WEIGHT);

                                        }
                                    }

                                    @Override
                                    public void onError(String errorMsg) {

                                    }
                                })
                                .decode();
                    } else {
                        // Built with the same layout as createCachePcmPath, but without creating
                        // any directory.
                        videoModel.originAudioPcmPath = pcmCacheManager.getCachePcmPath(videoModel.originAudioPath, sampleRate);
                        CodeLogProxy.getInstance().i(ProcessVideoFactory.class, "The pcm file has been cached!");
                    }
                    Log.d(TAG, "decode audio result = " + decodeAudioResult);
                    LogManager.getLogManager().addLog("decode audio result = " + decodeAudioResult);


                    // When the video has its own audio track no AAC copy is prepared, and
                    // originAudioAacPath keeps whatever value it had.
                    if (!canUseHardWareAudio) {
                        //check whether music is aac
                        boolean isAAC = false;
                        MediaExtractor audioExtractor = new MediaExtractor();
                        try {

                            audioExtractor.setDataSource(videoModel.originAudioPath);

                            int trackCount = audioExtractor.getTrackCount();
                            for (int i = 0; i < trackCount; i++) {
                                MediaFormat format = audioExtractor.getTrackFormat(i);
                                String mime = format.getString(MediaFormat.KEY_MIME);
                                if (!mime.startsWith("audio/")) {
                                    continue;
                                }

                                // Only the first audio track of the music decides; a read failure
                                // leaves isAAC false, so the PCM is then encoded.
                                if (mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                                    isAAC = true;
                                }

                                break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            CodeLogProxy.getInstance().i(ProcessVideoFactory.class, ExceptionUtil.throwable2string(e));
                        } finally {
                            audioExtractor.release();
                        }


                        //pcm->aac
                        if (isAAC) {
                            // AAC music is used directly; pointing the AAC path at the music file
                            // also keeps the cleanup below from deleting it.
                            videoModel.originAudioAacPath = videoModel.originAudioPath;
                        } else {
                            // Temporary AAC file beside the music, named from the current time in
                            // milliseconds followed by aac.aac; the encode result reuses
                            // decodeAudioResult, so a failed encode fails this branch.
                            videoModel.originAudioAacPath = new File(videoModel.originAudioPath).getParent() + File.separator + System.currentTimeMillis() + "aac" + ".aac";
                            decodeAudioResult =
                                    AudioEngine.encodeAacFromPcm(videoModel.originAudioPcmPath, videoModel.originAudioAacPath);
                            Log.d(TAG, "encode pcm to aac result = " + decodeAudioResult);
                            LogManager.getLogManager().addLog("encode pcm to aac result = " + decodeAudioResult);
                        }
                    }

                    // Returning here means no transcode runs, and the target file has not yet been
                    // created either.
                    if (!decodeAudioResult) {
                        LogManager.getLogManager().addLog("AudioDecodeFactory decode audio failed");
                        return false;
                    }
                }
                // The audio-pass flag is false whenever background music is set, mixType 2
                // included.
                videoModel.formatStrategy.setAudioPass(false);

            } else {
                videoModel.formatStrategy.setAudioPass(true);
            }


            // A caller's group is used as given; otherwise the transcoders get a group holding
            // just GPUImageExtTexFilter.
            if (videoModel.gpuImageFilterGroup == null) {
                videoModel.gpuImageFilterGroup = new GPUImageFilterGroup();
                videoModel.gpuImageFilterGroup.addFilter(new GPUImageExtTexFilter());
                Log.d(TAG, "create gpuImageFilterGroup");
            }


            try {
                // Creates an empty target file ahead of the transcode; failing to create it is
                // only logged and the transcode still runs.
                File targetVideoFile = new File(videoModel.targetVideoPath);
                if (!targetVideoFile.exists()) {
                    if (!targetVideoFile.createNewFile()) {
                        LogManager.getLogManager().addLog("create targetVideoPath failed");
                    }
                    Log.d(TAG, "try to create target video file");
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            //transcode video by hardware
            boolean transcodeResult = false;
            // With hardware disabled, transcodeResult stays false, which lets the software path
            // below run when it is enabled.
            if (!videoModel.disableTranscodedByHardWare) {
                transcodeResult =
                        MediaTranscoder
                                .getInstance()
                                .transcodeVideo(videoModel, new MediaTranscoder.OnTranscodeListener() {
                                    @Override
                                    public void onTranscodeProgress(double progress) {

                                        if (ProcessVideoFactory.this.transcodeListener != null) {
                                            ProcessVideoFactory.this.transcodeListener.onTranscodeProgress(progress);
                                        }

                                        if (ProcessVideoFactory.this.processVideoProgressListener != null) {
                                            // With music, transcode progress is mapped into 0.2 to
                                            // 1.0: 0.5 becomes 0.2 + 0.5 × 0.8 = 0.6; without
                                            // music it is passed on as is.
                                            ProcessVideoFactory.this.processVideoProgressListener.onProgress(videoModel.needProcessAudio ?
                                                    AUDIO_WEIGHT + (float)progress * VIDEO_WEIGHT :
                                                    (float)progress);
                                        }

                                    }

                                    @Override
                                    public void onTranscodeCompleted() {
                                        if (ProcessVideoFactory.this.transcodeListener != null) {
                                            ProcessVideoFactory.this.transcodeListener.onTranscodeCompleted();
                                        }
                                    }

                                    @Override
                                    public void onTranscodeCanceled() {
                                        if (ProcessVideoFactory.this.transcodeListener != null) {
                                            ProcessVideoFactory.this.transcodeListener.onTranscodeCanceled();
                                        }
                                    }

                                    @Override
                                    public void onTranscodeFailed(Exception exception) {
                                        if (ProcessVideoFactory.this.transcodeListener != null) {
                                            ProcessVideoFactory.this.transcodeListener.onTranscodeFailed(exception);
                                        }
                                    }
                                });
                Log.d(TAG, "try to decode by hardware,result = " + transcodeResult);
                LogManager.getLogManager().addLog("try to decode by hardware,result = " + transcodeResult);
            }

            //if decode by hardware unsuccessed,try to transcode video by software
            if (videoModel.enableTranscodeBySoftWare && !transcodeResult) {
                // Hands the software path a group without the first filter of the stored group.
                // When the group was built by default above, that filter is the
                // GPUImageExtTexFilter, and the handed group is empty. The stored group is
                // restored afterwards.
                GPUImageFilterGroup originFilterGroup = videoModel.gpuImageFilterGroup;
                GPUImageFilterGroup softWareFilterGroup = new GPUImageFilterGroup();
                for (int i = 1; i < originFilterGroup.getFilters().size(); i++) {
                    softWareFilterGroup.addFilter(originFilterGroup.getFilters().get(i));
                }
                videoModel.gpuImageFilterGroup = softWareFilterGroup;

                try {
                    // CustomFFmpeg takes its settings from the same model, now carrying the
                    // reduced filter group.
                    CustomFFmpeg customVideo = new CustomFFmpeg();
                    customVideo.setConfig(videoModel);
                    transcodeResult = customVideo.transVideo();
                } finally {
                    videoModel.gpuImageFilterGroup = originFilterGroup;
                }
                Log.d(TAG, "try to decode by software,result = " + transcodeResult);
                LogManager.getLogManager().addLog("try to decode by software,result = " + transcodeResult);
            }

            // Cleanup runs whether or not the transcode succeeded, but only when a PCM path was
            // set in this or an earlier run; the cached PCM file itself is left for reuse.
            if (videoModel.originAudioPcmPath != null) {
                //删除临时文件
                if (videoModel.originAudioAacPath != null && !videoModel.originAudioAacPath.equals(videoModel.originAudioPath)) {
                    try {
                        // Deletes only a generated AAC file: when the music was already AAC, the
                        // path equals originAudioPath and the music is kept. The result of
                        // File.delete is ignored.
                        new File(videoModel.originAudioAacPath).delete();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                Log.d(TAG, "delete tmp files");
            }


            Log.d(TAG, "transcodeVideo result = " + transcodeResult);
            return transcodeResult;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Logs whether the source video exists, to tell a missing input apart from other
                // failures; errors in this check are swallowed, so false is still returned.
                File videoFile = new File(videoModel.originVideoPath);
                boolean fileExists = videoFile.exists();
                LogManager.getLogManager().addLog("file exists = " + fileExists);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            LogManager.getLogManager().addLog(e);

            return false;
        }


    }

    /**
     * Maps a music path and sample rate to a PCM file at cache dir / MD5 of the path / sample rate
     * / pcm.pcm; for example, rate 44100 gives a file .../hash/44100/pcm.pcm. It is a private
     * inner class, created only inside processVideo.
     */
    private class PcmCacheManager {

        private static final String TAG = "PcmCacheManager";

        private String mCachePath;

        private PcmCacheManager(String path) {
            mCachePath = path;
        }

        /**
         * 查询是否缓存了对应的pcm文件
         */
        private boolean isCached(String audioPath, int sampleRate) {
            // The hash is taken from the path string, so the same file reached through a different
            // path is cached again.
            File pcmFileParentDir = new File(mCachePath, MD5.getMD5(audioPath));

            //如果父目录都不存在，则不存在pcm文件了，直接返回false
            if (!pcmFileParentDir.exists()) {
                return false;
            }

            File pcmFile = new File(pcmFileParentDir, String.valueOf(sampleRate));
            //如果parent目录存在，但是pcmFile目录不存在，也是不存在pcm文件
            if (!pcmFile.exists()) {
                return false;
            }

            String pcmDataFileName = "pcm.pcm";
            // A hit only needs an entry named pcm.pcm to exist; its size and contents are not
            // checked.
            File[] files = pcmFile.listFiles();
            int size = files.length;
            for (int i = 0; i < size; i++) {
                if (files[i].getName().equals(pcmDataFileName)) {
                    return true;
                }
            }

            //如果pcmFile下面没有pcm.pcm这个文件，那么也是不存在的
            return false;
        }

        /**
         * 创建对应的文件夹，防止找不到文件（在执行解码pcm前调用）
         */
        private String createCachePcmPath(String audioPath, int sampleRate) {
            File pcmFileParentDir = new File(mCachePath, MD5.getMD5(audioPath));
            // Returns null only when the hash directory is missing and cannot be made; a failed
            // mkdirs for the rate directory is ignored.
            if(!pcmFileParentDir.exists() && !pcmFileParentDir.mkdirs()) {
                return null;
            }
            File pcmFile = new File(pcmFileParentDir.getAbsolutePath() + File.separator + sampleRate);
            if(!pcmFile.exists()) {
                pcmFile.mkdirs();
            }
            String pcmDataFileName = "pcm.pcm";
            // Same layout as isCached and getCachePcmPath, so a later run finds the file the
            // decoder writes here.
            String pcmPath = pcmFileParentDir.getAbsolutePath() + File.separator + sampleRate + File.separator + pcmDataFileName;
            CodeLogProxy.getInstance().print(TAG, "cache pcm path = " + pcmPath);
            return pcmPath;
        }

        /**
         * Builds the path without touching the disk; processVideo calls it only after isCached
         * returned true.
         */
        private String getCachePcmPath(String audioPath, int sampleRate) {
            File pcmFileParentDir = new File(mCachePath, MD5.getMD5(audioPath));
            return pcmFileParentDir.getAbsolutePath() + File.separator + sampleRate + File.separator + "pcm.pcm";
        }

    }


    /**
     * Shares of overall progress for the audio-decode and video-transcode phases; together they
     * add up to 1.0.
     */
    private static final float AUDIO_WEIGHT = 0.2F;
    private static final float VIDEO_WEIGHT = 0.8F;

}
