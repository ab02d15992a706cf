/*
 * Collects transcoding settings through chained setters into one TranscodeVideoModel. processVideo
 * then reads the source video's rotation and bitrate, and decodes any background music to PCM.
 * When the source has no audio track, it also makes sure that music exists as AAC. It then hands
 * the model and listener to the MediaTranscoder singleton. Temporary audio files are deleted after
 * transcoding and on every failure path. processVideo writes rotation, bitrate, the default
 * strategy and the default filter group back into the model, so calling it twice on one instance
 * reuses those values.
 */
package com.dianping.video;

import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.video.audio.AudioDecodeFactory;
import com.dianping.video.audio.AudioEngine;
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
import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
@TargetApi(18)
public class ProcessViewFactory {

    private static final String TAG = "ProcessViewFactory";
    /**
     * Shared state: every setter writes here and processVideo passes the whole object to the
     * transcoder, so setters must run before processVideo.
     */
    private TranscodeVideoModel videoModel = new TranscodeVideoModel();
    private MediaTranscoder.OnTranscodeListener transcodeListener;

    static {
        b.a("f41bcd621736b3c3a2ae19c621989500");
    }

    public ProcessViewFactory(String originVideoPath, String targetVideoPath) {
        videoModel.originVideoPath = originVideoPath;
        videoModel.targetVideoPath = targetVideoPath;
    }

    public ProcessViewFactory setRenderFilter(GPUImageFilterGroup gpuImageFilterGroup) {
        videoModel.gpuImageFilterGroup = gpuImageFilterGroup;
        return this;
    }

    /**
     * The audio step treats these as microseconds: their difference becomes clipDurationTimeUs and
     * the fallback is milliseconds times 1000. The pair is used only when end > 0, start >= 0 and
     * end > start.
     */
    public ProcessViewFactory setVideoDurationClip(long startTime, long endTime) {
        videoModel.clipVideoStart = startTime;
        videoModel.clipVideoEnd = endTime;

        return this;
    }

    public ProcessViewFactory setVideoSizeClip(float leftMargin, float topMargin, float rightMargin,
            float bottomMargin) {
        videoModel.leftMargin = leftMargin;
        videoModel.topMargin = topMargin;
        videoModel.rightMargin = rightMargin;
        videoModel.bottomMargin = bottomMargin;
        // No method here sets clipSize back to false once margins are given.
        videoModel.clipSize = true;

        return this;
    }

    public ProcessViewFactory setVideoLocation(double longitude, double latitude) {
        videoModel.longitude = longitude;
        videoModel.latitude = latitude;

        return this;
    }

    public ProcessViewFactory setSquare(boolean square) {
        videoModel.isSquare = square;

        return this;
    }

    public ProcessViewFactory setFormatStrategy(MediaFormatStrategy formatStrategy) {
        videoModel.formatStrategy = formatStrategy;

        return this;
    }

    /**
     * needProcessAudio stays true for every mixType; mixType 2 skips decoding in processVideo but
     * still turns audio pass-through off.
     */
    public ProcessViewFactory setBackgroundMusic(String originAudioPath, int mixType) {
        videoModel.originAudioPath = originAudioPath;
        videoModel.mixType = mixType;
        videoModel.needProcessAudio = true;

        return this;
    }

    public ProcessViewFactory setSectionFilterDatas(ArrayList<SectionFilterData> sectionFilterDatas) {
        videoModel.sectionFilterDatas = sectionFilterDatas;

        return this;
    }

    // 插I帧的时间间隔
    public ProcessViewFactory setIFrameInterval(long iFrameInternal) {
        // Zero or negative intervals are ignored, leaving any earlier interval and the insert flag
        // as they were.
        if (iFrameInternal > 0) {
            videoModel.iFrameInternal = iFrameInternal;
            videoModel.isInsertIFrame = true;
        }

        return this;
    }

    // 反转视频
    @TargetApi(value = Build.VERSION_CODES.KITKAT)
    public ProcessViewFactory setReverseVideo(boolean isReverseVideo) {
        videoModel.isReverseVideo = isReverseVideo;
        // The interval is zeroed but isInsertIFrame is left as is. Calling setIFrameInterval with
        // a positive value afterwards sets the interval again.
        videoModel.iFrameInternal = 0;

        return this;
    }

    public ProcessViewFactory collectVideoInfo(boolean needCollectVideoInfo, HashMap<String, String> videoInfos) {
        videoModel.needCollectVideoInfo = needCollectVideoInfo;
        // With false, the map argument is dropped and any previously stored map stays in the
        // model.
        if (needCollectVideoInfo) {
            videoModel.videoInfos = videoInfos;
        }

        return this;
    }

    public ProcessViewFactory setVideoClipExactly(boolean exactly) {
        videoModel.clipVideoExactly = exactly;
        return this;
    }

    public ProcessViewFactory setTranscodeListener(MediaTranscoder.OnTranscodeListener transcodeListener) {
        this.transcodeListener = transcodeListener;
        return this;
    }

    /**
     * Returns true only when transcodeVideo does. Audio decode or encode failure, and any
     * exception, including a missing rotation value that fails parseInt, return false after
     * cleanup.
     */
    public boolean processVideo() {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoModel.originVideoPath);
            String rotationStr = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            videoModel.rotationDegree = Integer.parseInt(rotationStr);
            // 获取视频的比特率
            String videoBitrate = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // Bitrate metadata is optional; when absent the model keeps its existing value.
            if (!TextUtils.isEmpty(videoBitrate)) {
                videoModel.originVideoBitrate = Integer.parseInt(videoBitrate);
            }
            // A default strategy, picked by isSquare, is used only when the caller set none.
            if (videoModel.formatStrategy == null) {
                videoModel.formatStrategy = VideoUtils.getSuitableMediaFormatStrategy(videoModel.isSquare);
            }

            // 检查audio，及把audio解码成pcm，后续处理会需要
            if (videoModel.needProcessAudio) {
                // These defaults remain when no audio track is found, the track lacks the keys, or
                // extraction throws.
                int audioSampleRate = 44100;
                int audioChannelCount = 0;
                // 读取失败时按有音轨处理
                boolean hasAACTrack = true;

                MediaExtractor audioExtractor = new MediaExtractor();
                try {
                    audioExtractor.setDataSource(videoModel.originVideoPath);
                    MediaFormat format = null;
                    // Counts tracks before the first "audio/" track. With tracks [video, audio]
                    // the loop breaks with count 1, and 1 != 2 marks audio present. With only
                    // [video], count 1 equals 1, giving false. An exception before the comparison
                    // leaves the initial true.
                    int nonAudioTrackCount = 0;
                    for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
                        MediaFormat trackFormat = audioExtractor.getTrackFormat(i);
                        if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                            Log.d(TAG, "originVideo audioInfo: index = " + i);
                            format = trackFormat;
                            break;
                        }
                        nonAudioTrackCount++;
                    }
                    hasAACTrack = audioExtractor.getTrackCount() != nonAudioTrackCount;
                    if (hasAACTrack) {
                        // format is non-null here because hasAACTrack is true only when the loop
                        // broke on an audio track.
                        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            audioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        }
                        if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                            audioChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        }

                        Log.d(TAG, "originVideo audioInfo: sampleRate = " + audioSampleRate + " channelCount = "
                                + audioChannelCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    audioExtractor.release();
                }

                // With mixType 2 no PCM is decoded and result is never checked, so processing goes
                // straight on to transcoding.
                if (videoModel.mixType != 2) {// 剪或者合起来需要需要处理音轨
                    //如果截取的视频无效(无效的视频讲在最后转出时给出提示), 则截取音频需要与截取视频保持一致
                    long clipDurationTimeUs = 0;
                    // Example: start 2_000_000 and end 5_000_000 give 3_000_000 us. With end 0, a
                    // 10000 ms duration gives 10_000_000 us.
                    if (videoModel.clipVideoEnd > 0 && videoModel.clipVideoStart >= 0
                            && videoModel.clipVideoEnd > videoModel.clipVideoStart) {
                        clipDurationTimeUs = videoModel.clipVideoEnd - videoModel.clipVideoStart;
                    } else {
                        clipDurationTimeUs = Long.parseLong(
                                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                                * 1000;
                    }
                    //音频解码后的pcm路径
                    videoModel.originAudioPcmPath =
                            new File(videoModel.originAudioPath).getParent() + File.separator + System
                                    .currentTimeMillis()
                                    + "pcm.pcm";
                    // Decodes the background audio from 0 for the clip length into one channel at
                    // the source video's sample rate, so the music matches the clipped video's
                    // audio.
                    boolean result = new AudioDecodeFactory(videoModel.originAudioPath, videoModel.originAudioPcmPath)
                            .setIsVideo(false)
                            .setAudioDecodeTime(0, clipDurationTimeUs)
                            .setAudioBitRate(16).setAudioSampleRate(audioSampleRate).setAudioChannels(1).decode();

                    Log.d(TAG, "decode audio result = " + result);
                    // Runs only when the source video has no audio track, since the background
                    // audio must then be supplied as AAC.
                    if (!hasAACTrack) {//原视频没有音轨时，背景音频需要是AAC格式
                        boolean isAACAudio = false;
                        MediaExtractor extractor = new MediaExtractor();
                        try {
                            extractor.setDataSource(videoModel.originAudioPath);
                            for (int i = 0, trackCount = extractor.getTrackCount(); i < trackCount; i++) {
                                MediaFormat mediaFormat = extractor.getTrackFormat(i);
                                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                                if (mime.startsWith("audio/")) {
                                    // Only the first audio track decides; "audio/mp4a-latm" is the
                                    // AAC MIME type.
                                    isAACAudio = mime.equals("audio/mp4a-latm");
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            extractor.release();
                        }
                        if (isAACAudio) {
                            videoModel.originAudioAacPath = videoModel.originAudioPath;
                        } else {
                            //encode audio to aac
                            videoModel.originAudioAacPath =
                                    new File(videoModel.originAudioPath).getParent() + File.separator + System
                                            .currentTimeMillis() + "aac.aac";
                            // result is overwritten here, so a successful decode followed by a
                            // failed encode still aborts below.
                            result = AudioEngine
                                    .encodeAacFromPcm(videoModel.originAudioPcmPath, videoModel.originAudioAacPath);
                            Log.d(TAG, "encode pcm to aac result = " + result);

                        }
                    }

                    if (!result) {
                        // The retriever is released here because this early return bypasses the
                        // later release and the catch block.
                        mediaMetadataRetriever.release();
                        deleteTempAudioFiles();
                        return false;
                    }
                }
                // Tells the format strategy not to copy the source audio unchanged whenever
                // background music was set, including mixType 2.
                videoModel.formatStrategy.setAudioPass(false);
            } else {
                videoModel.formatStrategy.setAudioPass(true);
            }
            mediaMetadataRetriever.release();

            // Without a caller filter group, a group holding a single GPUImageExtTexFilter is
            // used.
            if (videoModel.gpuImageFilterGroup == null) {
                videoModel.gpuImageFilterGroup = new GPUImageFilterGroup();
                videoModel.gpuImageFilterGroup.addFilter(new GPUImageExtTexFilter());
            }

            boolean result = MediaTranscoder.getInstance().transcodeVideo(videoModel, transcodeListener);
            // Temporary files are removed only after transcodeVideo returns, whether it succeeded
            // or not.
            deleteTempAudioFiles();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
            if (mediaMetadataRetriever != null) {
                // Release may already have run before the exception, so it is guarded in its own
                // try; a failing release still lets the temp files be deleted and false be
                // returned.
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception releaseError) {
                    releaseError.printStackTrace();
                }
            }
            deleteTempAudioFiles();
            return false;
        }
    }

    /**
     * Acts only when a PCM path was set. In processVideo the AAC path is assigned only after the
     * PCM path, so nesting the AAC check inside loses nothing. When the AAC path equals the
     * background audio path, that file is the caller's input and is kept.
     */
    private void deleteTempAudioFiles() {
        // 删除不必要的文件
        if (videoModel.originAudioPcmPath != null) {
            try {
                new File(videoModel.originAudioPcmPath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (videoModel.originAudioAacPath != null && !videoModel.originAudioAacPath
                    .equals(videoModel.originAudioPath)) {
                //videoModel.originAudioAacPath == videoModel.originAudioPath 的时候，删掉就找不到文件了
                try {
                    new File(videoModel.originAudioAacPath).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
