/*
 * Rebuilds a video's sound by decoding audio to PCM with DecodeEngine, mixing or encoding it with
 * AudioEngine, and muxing the resulting AAC files into the video through VideoUtils.composeVideo.
 * addAudio picks a path by type: mixing decodes both sources, blends them and re-encodes;
 * replacing loops the background music until it covers the video; removing composes with no music.
 * addSoundTrack and replaceSoundTrack work in place: they rename the file at outputPath aside,
 * compose back into outputPath, and put the original back if composing fails. Temporary files are
 * named by concatenating tempPath with a file name, so tempPath must end with a separator.
 * getVideoAudioDuration supplies the duration metadata used to size the tracks.
 */
package com.dianping.video.audio.manager;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.video.audio.AudioEngine;
import com.dianping.video.audio.DecodeEngine;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.LogManager;
import com.dianping.video.util.VideoUtils;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioManager {

    /**
     * Values for the type argument of addAudio; any other value makes addAudio return false
     * without doing anything.
     */
    public static final int MIX = 0;
    public static final int REPLACE = 1;
    public static final int REMOVE = 2;
    private static final String TAG = "AudioManager";
    private static final boolean DEBUG = false;
    public static boolean UseJni = false;
    public static boolean BeautyAudio = false;

    static {
        b.a("c5b0bcbda080d9bc6f2372cef26e89f0");
    }

    /**
     * Receives progress from 0 to 1 during addAudio; the private helpers call it without a null
     * check, so a listener must always be passed.
     */
    public interface Listener {
        void onProgress(float progress);
    }

    @Deprecated
    public static boolean addAudio(String videoPath, String audioPath, String outputPath, String tempPath,
                                   int type, Listener l) {
        boolean result = false;
        // In MIX mode the video is probed first, because mixing needs an existing audio track to
        // decode.
        if (type == MIX) {
            MediaExtractor mediaExtractor = new MediaExtractor();
            boolean hasAudio = false;
            try {
                mediaExtractor.setDataSource(videoPath);
                for (int i = 0; i < mediaExtractor.getTrackCount(); ++i) {
                    MediaFormat format = mediaExtractor.getTrackFormat(i);
                    String mime = "";
                    if (format.containsKey(MediaFormat.KEY_MIME)) {
                        mime = format.getString(MediaFormat.KEY_MIME);
                    }
                    // The first track whose MIME type starts with "audio/" counts; a track without
                    // a MIME key is skipped.
                    if (!CommonUtil.isEmpty(mime) && mime.startsWith("audio/")) {
                        hasAudio = true;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mediaExtractor.release();
            }
            if (hasAudio)
                result = composeAudio(videoPath, audioPath, outputPath, tempPath, l);
            else
                result = replaceAudio(videoPath, audioPath, outputPath, tempPath, l);
        } else if (type == REPLACE) {
            result = replaceAudio(videoPath, audioPath, outputPath, tempPath, l);
        } else if (type == REMOVE) {
            result = removeAudio(videoPath, outputPath, l);
        }

        return result;
    }

    public static boolean addSoundTrack(String outputPath, String tempPath, long videoDuration) {
        long duration = 0;
        if (TextUtils.isEmpty(outputPath)) return false;
        final String videoAudioDuration = getVideoAudioDuration(outputPath);
        if (TextUtils.isEmpty(outputPath)) return false;
        Log.d(TAG, "duration:" + videoAudioDuration);
        // A non-numeric duration string would throw NumberFormatException out of this method,
        // since nothing catches it.
        duration = TextUtils.isEmpty(videoAudioDuration) ? 0 : Long.parseLong(videoAudioDuration);

        // Falls back to the caller's videoDuration only when the file reports no positive
        // duration; if both are zero or negative there is nothing to fill and it returns false.
        if (duration <= 0) {
            duration = videoDuration;
        }
        if (duration <= 0) {
            return false;
        }

        //纯静音音乐，采样数 ( duration * 44100 * 2 / 1000 )
        long EmptyAacSampleCount = duration * 44100 * 2 / 1000;

        // 随机生产一个空白音频文件
        String aacPath = tempPath + "empty-" + System.currentTimeMillis() + ".aac";
        Log.d(TAG, "encodeEmptyAacFile start");
        AudioEngine.encodeEmptyAacFile(aacPath, EmptyAacSampleCount);
        Log.d(TAG, "encodeEmptyAacFile end");
        List<String> editMusics = new ArrayList<>();
        editMusics.add(aacPath);

        File videoFile = new File(outputPath);
        String oldFilePath = videoFile.getParent() + File.separator + "oldfile-" + System.currentTimeMillis() + ".mp4";
        File oldFile = new File(oldFilePath);
        // The original is moved aside so composeVideo can write its result to outputPath while
        // reading from the moved copy; the short-circuit skips composing when the rename fails.
        boolean moved = videoFile.renameTo(oldFile);
        Log.d(TAG, "composeVideo start");
        boolean result = moved && VideoUtils.composeVideo(oldFilePath, editMusics, outputPath);
        Log.d(TAG, "composeVideo end");
        // The silent AAC is deleted whether or not composing succeeded.
        new File(aacPath).delete();
        if (!moved) {
            return false;
        }
        if (result) {
            // 刪除实际的无用文件
            try {
                oldFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // On failure any partial output is removed so the rename below can restore the
            // original file to outputPath.
            File oldVideoFile = new File(outputPath);
            if (oldVideoFile.exists()) {
                try {
                    oldVideoFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            oldFile.renameTo(videoFile);
        }
        return result;
    }

    /**
     * Same rename, compose and restore sequence as addSoundTrack, but the new track is decoded
     * from audioPath instead of generated as silence.
     */
    public static boolean replaceSoundTrack(String outputPath, String audioPath, String tempPath) {
        if (TextUtils.isEmpty(outputPath) || TextUtils.isEmpty(audioPath)) {
            return false;
        }
        File audioFile = new File(audioPath);
        if (!audioFile.exists()) {
            return false;
        }
        //pcm path
        String pcmPath = tempPath + "pcm-" + System.currentTimeMillis() + ".pcm";
        //aac path
        String aacPath = tempPath + "aac-" + System.currentTimeMillis() + ".aac";
        // 解码背景音乐文件为 pcm 格式
        long[] dul = new long[1];
        // An end value of -1 decodes the whole music file; the booleans returned by this decode
        // and the following encode are not checked.
        DecodeEngine.decodeMusicFile(audioPath, pcmPath, 0, -1, true, dul);
        AudioEngine.encodeAacFromPcm(pcmPath, aacPath);

        List<String> editMusics = new ArrayList<>();
        editMusics.add(aacPath);

        File videoFile = new File(outputPath);
        String oldFilePath = videoFile.getParent() + File.separator + "oldfile-" + System.currentTimeMillis() + ".mp4";
        File oldFile = new File(oldFilePath);
        // If the video cannot be moved aside, nothing is composed and the temporary PCM and AAC
        // stay in tempPath.
        if (!videoFile.renameTo(oldFile)) {
            return false;
        }

        boolean result = VideoUtils.composeVideo(oldFilePath, editMusics, outputPath);
        if (result) {
            // 刪除实际的无用文件
            try {
                oldFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                File pcmFile = new File(pcmPath);
                pcmFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                File tempAudio = new File(aacPath);
                tempAudio.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            File oldVideoFile = new File(outputPath);
            if (oldVideoFile.exists()) {
                try {
                    oldVideoFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            oldFile.renameTo(videoFile);
        }
        return result;
    }

    private static boolean removeAudio(String videoPath, String outputPath, Listener l) {

        // Only two progress points are reported because the whole work is a single compose call
        // with a null music list.
        l.onProgress(0);
        boolean result = VideoUtils.composeVideo(videoPath, null, outputPath);

        l.onProgress(1);

        return result;
    }

    private static boolean composeAudio(String videoPath, String audioPath, String outputPath, String tempPath,
                                        Listener l) {
        // These temporary names are fixed, so calls that share tempPath write to the same files;
        // they are deleted only after composeVideo succeeds, and every early return leaves them
        // behind.
        String videoPcm = tempPath + "videopcm.pcm";
        String audioPcm = tempPath + "audiopcm.pcm";
        String bothPcm = tempPath + "composepcm.pcm";
        String aacPath = tempPath + "aacpath.aac";
        long[] dul = new long[1];
        boolean result = true;
        l.onProgress(0);
        // The last argument receives the decoded length in dul[0], which bounds the next decode.
        result = DecodeEngine.decodeMusicFile(videoPath, videoPcm, 0, -1, true, dul);
        if (!result) {
            return false;
        }
        l.onProgress(0.2f);
        // 背景音乐只解码到视频音轨的时长
        result = DecodeEngine.decodeMusicFile(audioPath, audioPcm, 0, dul[0], false, dul);
        if (!result) {
            return false;
        }
        l.onProgress(0.4f);
        // The two floats are passed as separate weights for the video PCM and the music PCM when
        // blending.
        result = AudioEngine.composeAudio(videoPcm, audioPcm, bothPcm, false, 1.1f, 0.9f, 0);
        if (!result) {
            return false;
        }
        l.onProgress(0.6f);
        result = AudioEngine.encodeAacFromPcm(bothPcm, aacPath);
        if (!result) {
            return false;
        }
        //开始编辑
        l.onProgress(0.8f);
        List<String> editMusics = new ArrayList<>();
        editMusics.add(aacPath);
        result = VideoUtils.composeVideo(videoPath, editMusics, outputPath);
        if (!result) {
            return false;
        }
        File f = new File(videoPcm);
        if (f.exists()) {
            f.delete();
        }
        f = new File(audioPcm);
        if (f.exists()) {
            f.delete();
        }
        f = new File(bothPcm);
        if (f.exists()) {
            f.delete();
        }
        f = new File(aacPath);
        if (f.exists()) {
            f.delete();
        }
        l.onProgress(1);

        return result;
    }

    private static boolean replaceAudio(String videoPath, String audioPath, String outputPath, String tempPath,
                                        Listener l) {
        String audioPcm = tempPath + "audiopcm.pcm";
        String aacPath = tempPath + "aacpath.aac";
        String tmpPcm = tempPath + "tmppcm.pcm";
        String tmpAac = tempPath + "tmpaac.aac";
        boolean result = true;
        boolean composed = false;
        try {
            String videoDurationString = getVideoAudioDuration(videoPath);
            // Both durations are scaled by the same factor, so the count and remainder below
            // depend only on their ratio; an empty duration string makes parseLong throw, which
            // the catch turns into a false result.
            long videoDuration = videoDurationString != null ? Long.parseLong(videoDurationString) * 1000 : 0;
            String audioDurationString = getVideoAudioDuration(audioPath);
            long audioDuration = audioDurationString != null ? Long.parseLong(audioDurationString) * 1000 : 0;
            if (videoDuration == 0 || audioDuration == 0) {
                return false;
            }

            // 算出背景音乐能铺满视频的次数和最后一次铺设的时长
            long audioCount = videoDuration / audioDuration;
            long audioLast = videoDuration % audioDuration;

            long[] dul = new long[1];
            l.onProgress(0);
            // 全局循环部分
            if (audioCount > 0) {
                // The full loop segment is decoded and encoded once, and the same tmpAac file is
                // reused for every repetition.
                result = DecodeEngine.decodeMusicFile(audioPath, tmpPcm, 0, audioDuration, false, dul);
                if (!result) {
                    return false;
                }
                result = AudioEngine.encodeAacFromPcm(tmpPcm, tmpAac);
                if (!result) {
                    return false;
                }
            }

            l.onProgress(0.25f);
            // 最后的残余部分
            if (audioLast > 0) {
                result = DecodeEngine.decodeMusicFile(audioPath, audioPcm, 0, audioLast, false, dul);
                if (!result) {
                    return false;
                }
            }

            l.onProgress(0.5f);
            // With no remainder the partial clip is not needed, so the encode is skipped and
            // treated as success.
            result = audioLast <= 0 || AudioEngine.encodeAacFromPcm(audioPcm, aacPath);
            if (!result) {
                return false;
            }
            l.onProgress(0.75f);
            //开始编辑
            List<String> addLastMusics = new ArrayList<>();
            // Order matters: the full repetitions come first and the partial clip last, so the
            // music ends exactly where the video does; in the example the list is three tmpAac
            // entries then aacPath.
            for (int i = 0; i < audioCount; i++) {
                addLastMusics.add(tmpAac);
            }
            if (audioLast > 0) {
                addLastMusics.add(aacPath);
            }
            composed = VideoUtils.composeVideo(videoPath, addLastMusics, outputPath);
            l.onProgress(1);
            return composed;
        } catch (Exception e) {
            LogManager.getLogManager().addLog(e);
            e.printStackTrace();
        } finally {
            // The finally block runs on every return, including successful ones, so all four
            // temporaries are removed in every case; a missing file is skipped.
            try {
                File f = new File(audioPcm);
                if (f.exists()) {
                    f.delete();
                }
                f = new File(aacPath);
                if (f.exists()) {
                    f.delete();
                }
                f = new File(tmpAac);
                if (f.exists()) {
                    f.delete();
                }
                f = new File(tmpPcm);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return composed;
    }

    /**
     * Returns the duration metadata as a string, or null when the source cannot be opened or
     * extraction throws.
     */
    public static String getVideoAudioDuration(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (videoPath != null) {
                try {
                    mmr.setDataSource(videoPath);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        // A failed setDataSource is retried once before giving up with null.
                        mmr.setDataSource(videoPath);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
            }
            try {
                return mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } finally {
            // release declares IOException on newer platform versions, so it is caught here so the
            // value computed above is returned unchanged.
            try { mmr.release(); } catch (java.io.IOException ignored) { }
        }
    }
}
