/*
 * Android media helpers built on MediaExtractor, MediaMuxer and MediaCodecList. They log track
 * indexes, check codec support, find the first video or audio track of a file, and remux the video
 * track of one file with the audio track of another into MP4 without re-encoding. Both remux
 * methods add both tracks, start the muxer, write every video sample and then every audio sample,
 * and stop. combineToVideo keeps the source timestamps, raising any that go backward. combineVideo
 * builds new timestamps from one step measured at the start of the video.
 */
package com.dianping.video.util;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.dianping.util.exception.ExceptionUtil;
import com.dianping.video.log.CodeLogProxy;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class MediaUtils {
  static {
    b.a("4285550f65fd4cbce0d5c17df29cfa8a");
  }

  private static final String Tag = "MediaUtils";

  // 获取音视频信息
  public static void getVideoInfo(String playfile) {
    // Only logs the index of each video and audio track; a source that can't be opened is printed
    // and skipped.
    MediaExtractor extractor = new MediaExtractor();
    try {
      extractor.setDataSource(playfile);
    } catch (IOException e) {
      e.printStackTrace();
      extractor.release();
      return;
    }
    for (int i = 0; i < extractor.getTrackCount(); i++) {
      MediaFormat format = extractor.getTrackFormat(i);
      String mime = format.getString(MediaFormat.KEY_MIME);
      if (mime.startsWith("video/")) {
        Log.e(Tag, "video track index : " + i);
      }
      if (mime.startsWith("audio/")) {
        Log.e(Tag, "audio track index : " + i);
      }
    }
    extractor.release();
  }

  /**
   * True when any codec on the device, encoder or decoder, lists the format's MIME type, compared
   * case-insensitively.
   */
  public static boolean isSupportedThisFormat(MediaFormat mediaformat) {
    int mediaCodecCount = MediaCodecList.getCodecCount();
    for (int i = 0; i < mediaCodecCount; i++) {
      MediaCodecInfo mediacodecinfo = MediaCodecList.getCodecInfoAt(i);
      String[] as = mediacodecinfo.getSupportedTypes();
      for (int j = 0; j < as.length; j++) {
        String s = as[j];
        if (s.equalsIgnoreCase(mediaformat.getString(MediaFormat.KEY_MIME))) {
          return true;
        }
      }

    }

    return false;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public static boolean combineToVideo(String videoFileUri, String audioFileUri, String outputFile, int rotation) {
    MediaExtractor videomedia = new MediaExtractor();
    try {
      videomedia.setDataSource(videoFileUri);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    MediaMuxer maxVideoMuxer = null;
    try {
      maxVideoMuxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      // The orientation hint must be set before the muxer is started.
      maxVideoMuxer.setOrientationHint(rotation);
    } catch (IOException e) {
      e.printStackTrace();
      videomedia.release();
      return false;
    }
    int videotrack = -1;
    int maxInputSize = 0;
    int videoMuxertrack = 0;
    for (int i = 0; i < videomedia.getTrackCount(); i++) {
      MediaFormat format = videomedia.getTrackFormat(i);
      String mime = format.getString(MediaFormat.KEY_MIME);
      if (mime.startsWith("video/")) {
        videotrack = i;
        // The video track's max input size sizes the one buffer that both copy loops read into,
        // audio included.
        maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        // Only the first video track is taken; the muxer's track index it returns is the one
        // passed to writeSampleData.
        videoMuxertrack = maxVideoMuxer.addTrack(format);
        videomedia.selectTrack(videotrack);
        break;
      }
    }

    MediaExtractor audiomedia = new MediaExtractor();
    try {
      audiomedia.setDataSource(audioFileUri);
    } catch (IOException e) {
      e.printStackTrace();
      videomedia.release();
      maxVideoMuxer.release();
      return false;
    }
    int audiotrack = -1;
    int audioMuxertrack = 0;
    for (int i = 0; i < audiomedia.getTrackCount(); i++) {
      MediaFormat format = audiomedia.getTrackFormat(i);
      String mime = format.getString(MediaFormat.KEY_MIME);
      if (mime.startsWith("audio/")) {
        audiotrack = i;
        // Both tracks are added before start(), since the muxer rejects new tracks after it has
        // started.
        audioMuxertrack = maxVideoMuxer.addTrack(format);
        break;
      }
    }

    ByteBuffer inputBuffer =
        ByteBuffer.allocate(maxInputSize > 0 ? maxInputSize : 0);
    MediaCodec.BufferInfo videoinfo = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo audioinfo = new MediaCodec.BufferInfo();

    maxVideoMuxer.start();

    videomedia.selectTrack(videotrack);
    videoinfo.presentationTimeUs = 0;
    long videotime = 0;
    while (true) {
      int sampleSize = videomedia.readSampleData(inputBuffer, 0);
      // readSampleData returns a negative size at end of stream, which ends the loop.
      if (sampleSize < 0) {
        videomedia.unselectTrack(videotrack);
        break;
      } else {
        // Time and flags are read before advance() because they belong to the sample just read;
        // after advance they would describe the next one.
        long presentationTimeUs = videomedia.getSampleTime();
        int sampleFlag = videomedia.getSampleFlags();
        videomedia.advance();
        videoinfo.offset = 0;
        videoinfo.size = sampleSize;
        videoinfo.flags = sampleFlag;
        videoinfo.presentationTimeUs = presentationTimeUs;
        // 保证时间戳单调递增
        if (videotime == 0) {
          videotime = videoinfo.presentationTimeUs;
        } else {
          // A timestamp earlier than the previous one becomes previous+1 µs: after 66666, an
          // incoming 33333 is written as 66667.
          if (videotime > videoinfo.presentationTimeUs) {
            videoinfo.presentationTimeUs = videotime + 1;
          }
          videotime = videoinfo.presentationTimeUs;
        }
        maxVideoMuxer.writeSampleData(videoMuxertrack, inputBuffer, videoinfo);
      }
    }

    // Audio from the second file is copied only after all video, through the same buffer and the
    // same backward-timestamp rule.
    audiomedia.selectTrack(audiotrack);
    audioinfo.presentationTimeUs = 0;
    long audiotime = 0;
    while (true) {
      int sampleSize = audiomedia.readSampleData(inputBuffer, 0);
      if (sampleSize < 0) {
        audiomedia.unselectTrack(audiotrack);
        break;
      } else {
        audiomedia.getSampleTrackIndex();
        long presentationTimeUs = audiomedia.getSampleTime();
        int sampleFlag = audiomedia.getSampleFlags();
        audiomedia.advance();
        audioinfo.offset = 0;
        audioinfo.size = sampleSize;
        audioinfo.presentationTimeUs = presentationTimeUs;
        audioinfo.flags = sampleFlag;
        if (audiotime == 0) {
          audiotime = audioinfo.presentationTimeUs;
        } else {
          if (audiotime > audioinfo.presentationTimeUs) {
            audioinfo.presentationTimeUs = audiotime + 1;
          }
          audiotime = audioinfo.presentationTimeUs;
        }
        maxVideoMuxer.writeSampleData(audioMuxertrack, inputBuffer, audioinfo);
      }
    }

    try {
      // stop() finalizes the MP4 file; the extractors are released only if the muxer's stop and
      // release do not throw first.
      maxVideoMuxer.stop();
      maxVideoMuxer.release();
      videomedia.release();
      audiomedia.release();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public static boolean combineVideo(String videoFileUri, String audioFileUri, String outputFile, int rotation) {
    MediaExtractor videomedia = null;
    MediaExtractor audiomedia = null;
    MediaMuxer maxAudioVMuxer = null;
    try {
      videomedia = new MediaExtractor();
      videomedia.setDataSource(videoFileUri);
      int videotrack = -1;
      MediaFormat videoformat = null;
      for (int i = 0; i < videomedia.getTrackCount(); i++) {
        MediaFormat format = videomedia.getTrackFormat(i);
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("video/")) {
          videotrack = i;
          videoformat = format;
          break;
        }
      }

      audiomedia = new MediaExtractor();
      audiomedia.setDataSource(audioFileUri);
      int audiotrack = -1;
      MediaFormat audioformat = null;
      for (int i = 0; i < audiomedia.getTrackCount(); i++) {
        MediaFormat format = audiomedia.getTrackFormat(i);
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("audio/")) {
          audiotrack = i;
          audioformat = format;
          break;
        }
      }

      videomedia.selectTrack(videotrack);
      audiomedia.selectTrack(audiotrack);
      MediaCodec.BufferInfo videoinfo = new MediaCodec.BufferInfo();
      MediaCodec.BufferInfo audioinfo = new MediaCodec.BufferInfo();
      maxAudioVMuxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      maxAudioVMuxer.setOrientationHint(rotation);
      int videoMuxertrack = maxAudioVMuxer.addTrack(videoformat);
      int audioMuxertrack = maxAudioVMuxer.addTrack(audioformat);
      maxAudioVMuxer.start();
      long absSampleTime = 0;
      long startraw = 0;
      long endraw = 0;
      // A fixed 500 KiB buffer serves both tracks, unlike combineToVideo, which sizes its buffer
      // from the video format.
      ByteBuffer videoinputBuffer = ByteBuffer.allocate(500 * 1024);
      videomedia.readSampleData(videoinputBuffer, 0);
      // 跳过 I 帧
      if (videomedia.getSampleFlags() == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
        videomedia.advance();
      }
      videomedia.readSampleData(videoinputBuffer, 0);
      // The step is the gap between two consecutive sample times: samples at 33333 and 66666 µs
      // give 33333.
      startraw = videomedia.getSampleTime();
      videomedia.advance();
      endraw = videomedia.getSampleTime();
      // 获取视频 I、P时间戳差
      absSampleTime = Math.abs(endraw - startraw);
      // 重新选择视频轨道，从头读取
      videomedia.unselectTrack(videotrack);
      videomedia.selectTrack(videotrack);
      while (true) {
        int readVideoSampleSize = videomedia.readSampleData(videoinputBuffer, 0);
        if (readVideoSampleSize < 0) {
          break;
        } else {
          videoinfo.size = readVideoSampleSize;
          // Video timestamps are rebuilt as n times the step, so the first sample lands at one
          // step rather than zero and the source times are ignored.
          videoinfo.presentationTimeUs += absSampleTime;
          videoinfo.offset = 0;
          videoinfo.flags = videomedia.getSampleFlags();
          maxAudioVMuxer.writeSampleData(videoMuxertrack, videoinputBuffer, videoinfo);
          // 跳到下一帧
          videomedia.advance();
        }
      }

      while (true) {
        int readAudioSampleSize = audiomedia.readSampleData(videoinputBuffer, 0);
        if (readAudioSampleSize < 0) {
          break;
        } else {
          audioinfo.size = readAudioSampleSize;
          // Audio timestamps also advance by the video step, one step per audio sample, since the
          // audio's own sample times are never read.
          audioinfo.presentationTimeUs += absSampleTime;
          audioinfo.offset = 0;
          audioinfo.flags = audiomedia.getSampleFlags();
          maxAudioVMuxer.writeSampleData(audioMuxertrack, videoinputBuffer, audioinfo);
          audiomedia.advance();
        }
      }
      // stop() runs only on the success path; release happens in finally either way.
      maxAudioVMuxer.stop();

    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } finally {
      if (maxAudioVMuxer != null) {
        try {
          maxAudioVMuxer.release();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (videomedia != null) {
        videomedia.release();
      }
      if (audiomedia != null) {
        audiomedia.release();
      }
    }
    return true;
  }

  /**
   * Only "h264" maps to "video/avc", so every other key resolves to an empty string.
   */
  private static Map<String, String> codecMap;
  static {
    // MIME_TYPE_AVC
    codecMap = new HashMap<String, String>();

    codecMap.put("h264", "video/avc");
  }

  // String 是裸流后缀，外边传入转换成下边的对应的mine类型去covert
  public static String findVideoCodecName(String mime) {
    if (codecMap.containsKey(mime)) {
      return codecMap.get(mime);
    }
    return "";
  }

  /**
   * Resolves codecType through findVideoCodecName and stops at the first codec that lists that
   * MIME type exactly; the match is case-sensitive, unlike isSupportedThisFormat.
   */
  public static boolean isSupportCodec(String codecType) {
    int mediaCodecCount = MediaCodecList.getCodecCount();
    boolean findCoder = false;
    for (int i = 0; i < mediaCodecCount; i++) {
      MediaCodecInfo mediacodecinfo = MediaCodecList.getCodecInfoAt(i);
      String[] as = mediacodecinfo.getSupportedTypes();
      for (int j = 0; j < as.length; j++) {
        String s = as[j];
        if (s.equals(findVideoCodecName(codecType))) {
          findCoder = true;
          break;
        }
      }
      if (findCoder) break;
    }

    return findCoder;
  }

  /**
   * Index of the first track whose MIME type starts with "video/", or -1 when there is none or the
   * file can't be read. Errors go to CodeLogProxy, and the extractor is released in every case.
   */
  public static int getVideoTrackIndex(String inPath) {
    int index = -1;
    MediaExtractor mediaExtractor = new MediaExtractor();
    try {
      mediaExtractor.setDataSource(inPath);
      for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
        MediaFormat format = mediaExtractor.getTrackFormat(i);
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("video/")) {
          index = i;
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      CodeLogProxy.getInstance().i(MediaUtils.class, ExceptionUtil.throwable2string(e));
    } finally {
      mediaExtractor.release();
    }

    return index;
  }

  /**
   * Same lookup as getVideoTrackIndex, but for the first "audio/" track.
   */
  public static int getAudioTrackIndex(String inPath) {
    int index = -1;
    MediaExtractor mediaExtractor = new MediaExtractor();
    try {
      mediaExtractor.setDataSource(inPath);
      for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
        MediaFormat format = mediaExtractor.getTrackFormat(i);
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("audio/")) {
          index = i;
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      CodeLogProxy.getInstance().i(MediaUtils.class, ExceptionUtil.throwable2string(e));
    } finally {
      mediaExtractor.release();
    }

    return index;
  }
}
