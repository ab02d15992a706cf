package com.dianping.video.model;

import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What one transcode of a video is asked to do: the source and target files, the stretch and the
 * part of the picture kept, the output format, the background music and how it mixes, and what to
 * write besides the video (cover, draft data, collected infos), and the GL renderer's filters.
 */
public class TranscodeVideoModel {
    public String originVideoPath;
    public String targetVideoPath;
    /** Where a cover read back from the GPU is written, when readCoverFromGpu. */
    public String targetVideoCoverPath;
    public boolean readCoverFromGpu;

    /** The stretch kept, in milliseconds; both 0 keep the whole video. */
    public long clipVideoStart;
    public long clipVideoEnd;
    /** Cut at the exact times rather than at the nearest sync frames. */
    public boolean clipVideoExactly;
    /** Crop the picture by these margins (clipSize), or to a square (isSquare). */
    public boolean clipSize;
    public float leftMargin;
    public float topMargin;
    public float rightMargin;
    public float bottomMargin;
    public boolean isSquare;

    public MediaFormatStrategy formatStrategy;
    public int outputVideoWidth;
    public int outputVideoHeight;
    public int originVideoBitrate;
    /** The source's rotation in degrees, from its metadata; negative when unknown. */
    public int rotationDegree;
    public boolean isInsertIFrame;
    /** Milliseconds between inserted sync frames; 0 for the encoder's own. */
    public long iFrameInternal;
    public boolean isReverseVideo;
    public boolean isOnlyCompress;
    public boolean enableTranscodeBySoftWare;
    public boolean disableTranscodedByHardWare;

    public double longitude;
    public double latitude;

    /** The background music and how it mixes with the video's own sound (2: the video's sound is not touched). */
    public String originAudioPath;
    public String originAudioAacPath;
    public String originAudioPcmPath;
    public String originAudioPcmCachePath;
    public int mixType;
    public boolean needProcessAudio;

    public RenderStrategyModel renderStrategyMode;
    public GPUImageFilterGroup gpuImageFilterGroup;
    public ArrayList<SectionFilterData> sectionFilterDatas;
    public ArrayList<ArrayList<RenderFilterInfo>> renderFilterInfos;

    /** Also write the compressed streams where a draft can pick them up again. */
    public boolean compressedData2Draft;
    public String videoCompressedDataDraftPath;
    public String videoCompressedDataDocPath;
    public String audioCompressedDataDraftPath;
    public String audioCompressedDataDocPath;

    public boolean needCollectVideoInfo;
    public HashMap<String, String> videoInfos;

    @Override
    public String toString() {
        return "TranscodeVideoModel{" + originVideoPath + " -> " + targetVideoPath
                + ", clip=" + clipVideoStart + ".." + clipVideoEnd + ", rotation=" + rotationDegree
                + ", audio=" + originAudioPath + " mix=" + mixType + "}";
    }
}
