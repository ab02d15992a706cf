/*
 * Static helpers around Android media. They configure a MediaRecorder for camera recording, with a
 * fallback chain for picking a CamcorderProfile. They pick transcoder output strategies and sizes,
 * and hand TranscodeVideoModel jobs to the MediaTranscoder singleton. Clips are concatenated
 * either by copying raw samples from MediaExtractor into a MediaMuxer with shifted timestamps, or
 * by appending tracks with mp4parser; a video track can also be muxed with MP3 or AAC files. The
 * remaining helpers cover camera orientation and parameters, bitmap saving and scaling, metadata
 * reads and time formatting. No state is shared beyond TAG, and most failures are caught and
 * reported as false or null.
 */
package com.dianping.video.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.coremedia.iso.boxes.Container;
import com.dianping.util.ViewUtils;
import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.model.TranscodeVideoModel;
import com.dianping.video.videofilter.gpuimage.GPUImageExtTexFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.transcoder.MediaTranscoder;
import com.dianping.video.videofilter.transcoder.format.ExportPreset1280x720Strategy;
import com.dianping.video.videofilter.transcoder.format.ExportPreset640x360Strategy;
import com.dianping.video.videofilter.transcoder.format.ExportPreset960x540Strategy;
import com.dianping.video.videofilter.transcoder.format.ExportPresetWxHStrategy;
import com.dianping.video.videofilter.transcoder.format.ExportPresetXxYStrategy;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategy;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategyPresets;
import com.googlecode.mp4parser.DirectFileReadDataSource;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 视频录制、转码、合成相关的工具方法
 */
public class VideoUtils {

    private static final String TAG = "VideoUtils";

    static {
        b.a("4e4ea375b568e4bcc7f319a8781386cb");
    }

    /**
     * Shortest overload: direction, audio settings and facing all become 0, and facing 0 equals
     * CAMERA_FACING_BACK, so the back-camera rotation branch is used and the profile's own audio
     * settings are kept.
     */
    public static void initMediaRecorder(MediaRecorder mediaRecorder, Camera camera, String videoSavePath) throws IOException {
        initMediaRecorder(mediaRecorder,camera,videoSavePath,0,0,0);
    }

    /**
     * Passes facing 0, which is CAMERA_FACING_BACK.
     */
    public static void initMediaRecorder(MediaRecorder mediaRecorder, Camera camera, String videoSavePath, int direction, int audioChannels, int audioSamplingRate) throws IOException {
        initMediaRecorder(mediaRecorder,camera,videoSavePath,direction,audioChannels,audioSamplingRate,0);
    }

    /**
     * Leaves the recorder prepared; the caller must still call start(). The order follows
     * MediaRecorder's rules: sources are set before setProfile, and the output file is set before
     * prepare().
     */
    public static void initMediaRecorder(MediaRecorder mediaRecorder, Camera camera, String videoSavePath, int direction, int audioChannels, int audioSamplingRate, int facing) throws IOException {
        // Returns the recorder to its idle state, so a recorder that was used before can be
        // configured again.
        mediaRecorder.reset();
        mediaRecorder.setCamera(camera);
        // On a recorder error the recorder is only reset to idle; the caller gets no other signal.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            public void onError(MediaRecorder mr, int what, int extra) {
                mr.reset();
            }
        });
        CamcorderProfile mProfile = getSuitableCamcorderProfile();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setProfile(mProfile);
        // A value of zero or less keeps the channel count or sample rate that comes from the
        // chosen profile.
        if (audioChannels > 0){
            mediaRecorder.setAudioChannels(audioChannels);
        }
        if (audioSamplingRate > 0){
            mediaRecorder.setAudioSamplingRate(audioSamplingRate);
        }
        // Base angle: the front camera uses 270, or 90 when hasFrontCameraReverse is true; the
        // back camera uses 90, or 270 when hasCameraReverse is true. The device direction is
        // subtracted, and the added 360 keeps the sum non-negative for directions up to 360.
        // Example, back camera without reverse: direction 0 gives 90, and direction 90 gives
        // (360+90-90)%360 = 0.
        direction=(360+(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? VideoCIUtils.hasFrontCameraReverse() ? 90 : 270 : VideoCIUtils.hasCameraReverse() ? 270 : 90) - direction) % 360;
        // Only tags the output file with a rotation; the encoded frames themselves are not
        // rotated.
        mediaRecorder.setOrientationHint(direction);
        mediaRecorder.setOutputFile(videoSavePath);
        mediaRecorder.prepare();
    }

    /**
     * Fallback chain. On KITKAT and later, when hasGreenSideCI is true, it tries 1080P and then
     * 480P. Then, or when that check is false or its attempts fail, it tries 720P, then 480P, then
     * the smallest listed profile at least 320 wide. Below KITKAT it tries 480P and then that
     * smallest profile. The result is null only if every step fails.
     */
    public static CamcorderProfile getSuitableCamcorderProfile(){
        //一些机型无法获取正确的CamcorderProfile，这里对这些机型单独处理
        CamcorderProfile mProfile = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (VideoCIUtils.hasGreenSideCI()) {
                // One particular device model skips the 1080P attempt and goes straight to 480P.
                if (!Build.MODEL.equals("1505-A02")) {
                    mProfile = getCamcorderProfile(CamcorderProfile.QUALITY_1080P);
                }
                if (null == mProfile) {
                    mProfile = getCamcorderProfile(CamcorderProfile.QUALITY_480P);
                }
            }
            if (null == mProfile) {
                mProfile = getCamcorderProfile(CamcorderProfile.QUALITY_720P);
            }
            if (null == mProfile) {
                mProfile = getCamcorderProfile(CamcorderProfile.QUALITY_480P);
            }
            if (null == mProfile) {
                mProfile = getPropCamcorderProfile();
            }
        } else {
            mProfile = getCamcorderProfile(CamcorderProfile.QUALITY_480P);
            if (null == mProfile) {
                mProfile = getPropCamcorderProfile();
            }
        }
        return mProfile;
    }

    /**
     * Wraps hasProfile and get, so a RuntimeException from either one becomes a null result, the
     * same as when the quality is not supported.
     */
    private static CamcorderProfile getCamcorderProfile(int quality){
        CamcorderProfile profile = null;
        try {
            if(CamcorderProfile.hasProfile(quality)){
                profile = CamcorderProfile.get(quality);
            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return profile;
    }

    /**
     * Walks the quality constants from QUALITY_LOW to QUALITY_1080P and keeps the supported
     * profile with the smallest frame width of at least 320. Example: widths 176, 352 and 720
     * reject 176, keep 352, and skip 720 as not smaller. Because the comparison is strict, a tie
     * keeps the earlier quality. The result is null when no width reaches 320.
     */
    private static CamcorderProfile getPropCamcorderProfile(){
        CamcorderProfile profile = null;
        int tmp_width = Integer.MAX_VALUE;
        for (int i = CamcorderProfile.QUALITY_LOW; i <= CamcorderProfile.QUALITY_1080P; i++) {
            boolean exists = false;
            try {
                exists = CamcorderProfile.hasProfile(i);
            }catch (RuntimeException e){
                e.printStackTrace();
            }
            if(exists){
                CamcorderProfile cp = CamcorderProfile.get(i);
                if (cp.videoFrameWidth >= 320 && cp.videoFrameWidth < tmp_width) {
                    tmp_width = cp.videoFrameWidth;
                    profile = cp;
                }
            }
        }
        return profile;
    }

    /**
     * Builds a compress-only job and reads the rotation from the source metadata. If setDataSource
     * fails, or the rotation key is missing so parseInt throws, rotationDegree keeps the model's
     * default and compression still goes ahead. The boolean comes from compressAndAddFilter.
     */
    @Deprecated
    public static boolean compressVideo(String originVideoPath, String targetVideoPath, MediaTranscoder.OnTranscodeListener listener) {
        TranscodeVideoModel property = new TranscodeVideoModel();
        property.originVideoPath = originVideoPath;
        property.targetVideoPath = targetVideoPath;
        property.isOnlyCompress = true;
        MediaMetadataRetriever mRetr = new MediaMetadataRetriever();
        try {
            mRetr.setDataSource(originVideoPath);
            property.rotationDegree = Integer.parseInt(mRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released on every path; the catch covers release() declaring
            // IOException.
            try { mRetr.release(); } catch (java.io.IOException ignored) { }
        }

        return compressAndAddFilter(property, listener);

    }

    //判断设备的类型进行相应的压缩
    @Deprecated
    public static boolean compressAndAddFilter(TranscodeVideoModel property, MediaTranscoder.OnTranscodeListener listener) {
        // Fills in only what the caller left null: a strategy from getSuitableMediaFormatStrategy,
        // and a filter group holding a single GPUImageExtTexFilter. These values are written into
        // the passed model. It returns transcodeVideo's result, or false if any exception is
        // thrown.
        try {
            if (property.formatStrategy == null) {
                property.formatStrategy = getSuitableMediaFormatStrategy(property.isSquare);
            }
            if (property.gpuImageFilterGroup == null) {
                property.gpuImageFilterGroup = new GPUImageFilterGroup();
                property.gpuImageFilterGroup.addFilter(new GPUImageExtTexFilter());
            }
            return MediaTranscoder.getInstance().transcodeVideo(property, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Square output uses a 540x540 preset, or 480x480 on one device model. Otherwise it uses
     * 960x540, or 640x360 when the green-screen check in VideoCIUtils is true. Each branch falls
     * back to the larger preset if the first choice is still null.
     */
    public static MediaFormatStrategy getSuitableMediaFormatStrategy(boolean isSquare) {
        MediaFormatStrategy format = null;
        if (isSquare) {
            if ("H60-L01".equals(Build.MODEL)) {
                format = MediaFormatStrategyPresets.createExportPresetXxYStategy(480, 480);
            }
            if (null == format) {
                format = MediaFormatStrategyPresets.createExportPresetXxYStategy(540, 540);
            }
        } else {
            boolean hasGreenScreenCI = VideoCIUtils.hasHuaWeiGreenScreenCI();
            if (hasGreenScreenCI) {
                format = MediaFormatStrategyPresets.createExportPreset640x360Strategy();
            }
            if (null == format) {
                format = MediaFormatStrategyPresets.createExportPreset960x540Strategy();
            }
        }
        return format;
    }

    /**
     * 按输出策略的长边限制缩放视频尺寸，缩放后的短边取偶数
     * @param format
     * @param orgVideoHeight
     * @param orgVideoWidth
     * @return 输出的宽和高
     */
    public static int[] getOutputVideoSize(MediaFormatStrategy format, int orgVideoHeight, int orgVideoWidth) {
        // The long-edge limit comes from the strategy's type: 1280, 960 or 640 for the fixed
        // presets, mHeight for XxY, and longerLength for WxH. Any other strategy gives 0, and then
        // any positive size scales to {0, 0}.
        int destVideoWidth;
        if (format instanceof ExportPreset1280x720Strategy) {
            destVideoWidth = 1280;
        } else if (format instanceof ExportPreset960x540Strategy) {
            destVideoWidth = 960;
        } else if (format instanceof ExportPreset640x360Strategy) {
            destVideoWidth = 640;
        } else if (format instanceof ExportPresetXxYStrategy) {
            destVideoWidth = ((ExportPresetXxYStrategy) format).mHeight;
        } else if (format instanceof ExportPresetWxHStrategy) {
            destVideoWidth = ((ExportPresetWxHStrategy) format).longerLength;
        }else {
            destVideoWidth = 0;
        }
        int resultWidth;
        int resultHeight;
        // Example with the 960 preset and a 1920x1080 source: max 1920 > 960, short edge
        // 1080*960/1920 = 540, which is even and landscape, so the result is {960, 540}. A
        // 1280x718 source with the 640 preset gives 718*640/1280 = 359, which is lowered to 358,
        // so the result is {640, 358}.
        int max = Math.max(orgVideoWidth, orgVideoHeight);
        int min = Math.min(orgVideoWidth, orgVideoHeight);
        if (max > destVideoWidth) {
            // Multiplying before dividing keeps precision; integer division then truncates the
            // result.
            int width = min * destVideoWidth / max;
            if (width % 2 != 0) {
                width--;
            }
            // A square source takes this branch, so the limit goes to the width.
            if (orgVideoWidth >= orgVideoHeight) {
                resultWidth = destVideoWidth;
                resultHeight = width;
            } else {
                resultWidth = width;
                resultHeight = destVideoWidth;
            }
        } else {
            // Sizes already within the limit are returned unchanged: they are never upscaled, and
            // odd values are not made even.
            resultWidth = orgVideoWidth;
            resultHeight = orgVideoHeight;
        }
        return new int[] {resultWidth, resultHeight};
    }

    /**
     * Hands the transcoder a compress-only job flagged with isInsertIFrame, using the strategy
     * from createExportPresetNoSizeStategy, and leaves rotation at the model's default. It returns
     * the transcoder's result, or false on any exception.
     */
    public static boolean insertSyncFrame(String originVideoPath, String targetVideoPath, MediaTranscoder.OnTranscodeListener listener) {
        try {
            TranscodeVideoModel property = new TranscodeVideoModel();
            property.originVideoPath = originVideoPath;
            property.targetVideoPath = targetVideoPath;
            property.isOnlyCompress = true;
            property.isInsertIFrame = true;
            property.formatStrategy = MediaFormatStrategyPresets.createExportPresetNoSizeStategy();
            return MediaTranscoder.getInstance().transcodeVideo(property, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Concatenates clips by copying compressed samples without re-encoding. The muxer tracks are
     * created from the first video format and the first audio format found, so every clip must
     * share those codec parameters. Returns false when no format is found or the muxer cannot be
     * created.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean joinVideoForSameCodec(List<String> sourcePaths, String destPath, int rotationDegree){
        //从源文件中取第一个可用的视频和音频格式
        MediaFormat  videoInputFormat=null, audioInputFormat=null;
        // Probes the files in order until both a video and an audio format are found. A failed
        // setDataSource is only logged, and the track search then runs on that extractor anyway.
        for (String videoPath : sourcePaths) {
            MediaExtractor source = new MediaExtractor();
            try {
                source.setDataSource(videoPath);
            } catch (IOException e){
                e.printStackTrace();
            }
            if (null == videoInputFormat) {
                int mVideoTrackIndex = findTrackIndex(source, "video/");
                if (mVideoTrackIndex >= 0) {
                    videoInputFormat = source.getTrackFormat(mVideoTrackIndex);
                }
            }
            if (null == audioInputFormat) {
                int mAudioTrackIndex = findTrackIndex(source, "audio/");
                if (mAudioTrackIndex >= 0) {
                    audioInputFormat = source.getTrackFormat(mAudioTrackIndex);
                }
            }
            source.release();
            if (null != videoInputFormat && null != audioInputFormat) {
                break;
            }
        }

        // Fails only if both formats are missing; if just one is missing, that track is left out
        // of the output.
        if(null == videoInputFormat && null == audioInputFormat){
            Log.e(TAG, "can not find video&audio format");
            return false;
        }

        MediaMuxer destMuxer;
        try {
            destMuxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // MediaMuxer accepts the orientation hint only before start(), so it is set here.
        destMuxer.setOrientationHint(rotationDegree);
        // Muxer indices follow the addTrack order: video 0, then audio. The copy loops write using
        // each clip's own track index, so each clip's video and audio indices are expected to
        // match these.
        if(null != videoInputFormat) {
            destMuxer.addTrack(videoInputFormat);
        }
        if(null != audioInputFormat){
            destMuxer.addTrack(audioInputFormat);
        }
        destMuxer.start();

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // One 500*1024-byte direct buffer is reused for every sample, so each sample must fit in
        // it.
        ByteBuffer buf = ByteBuffer.allocateDirect(500*1024).order(ByteOrder.nativeOrder());
        //当前段的时间戳偏移
        long lastSampleTimeUs = 0L;
        //两段之间的时间间隔(us)
        int flush = 33000;
        Iterator<String> it = sourcePaths.iterator();
        while (it.hasNext()) {
            // Holds the last shifted timestamp written for this clip's video and audio, used to
            // compute the next clip's offset.
            long currentSampleTimeUs = 0, audioCurrentSampleTimeUs = 0;
            MediaExtractor extractor = new MediaExtractor();
            String path = it.next();
            try {
                extractor.setDataSource(path);
            } catch (IOException e){
                e.printStackTrace();
                // An unreadable clip ends the loop. The clips already copied stay in the file, the
                // muxer is still stopped, and the method returns true.
                break;
            }

            // Copies video only when the output has a video track and this clip has one too.
            boolean needInsertFlush = null != videoInputFormat;
            int mVideoTrackIndex = findTrackIndex(extractor, "video/");
            if(mVideoTrackIndex < 0){
                needInsertFlush = false;
            }
            if(needInsertFlush) {
                int destTrack = mVideoTrackIndex;
                extractor.selectTrack(mVideoTrackIndex);
                while (extractor.getSampleTrackIndex() >= 0) {
                    buf.clear();
                    int size = extractor.readSampleData(buf, 0);
                    boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                    // Shifting by lastSampleTimeUs places this clip after the previous ones on the
                    // output timeline; the sync flag becomes BUFFER_FLAG_KEY_FRAME.
                    info.set(0, size, extractor.getSampleTime() + lastSampleTimeUs, isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    destMuxer.writeSampleData(destTrack, buf, info);
                    currentSampleTimeUs = info.presentationTimeUs;
                    extractor.advance();
                }

                //insert "flush packet"
                buf.clear();
                // After the clip's video, a zero-size END_OF_STREAM sample with time 0 is written
                // to the same track. The track is then unselected so the audio pass reads only
                // audio samples.
                info.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                destMuxer.writeSampleData(mVideoTrackIndex, buf, info);
                extractor.unselectTrack(mVideoTrackIndex);
            }
            // Audio follows the same rule as video: it is copied only when both the output and
            // this clip have an audio track.
            needInsertFlush = null != audioInputFormat;
            int mAudioTrackIndex = findTrackIndex(extractor, "audio/");
            if(mAudioTrackIndex < 0){
                needInsertFlush = false;
            }
            if(needInsertFlush) {
                int destTrack = mAudioTrackIndex;
                extractor.selectTrack(mAudioTrackIndex);
                while (extractor.getSampleTrackIndex() >= 0) {
                    buf.clear();
                    int size = extractor.readSampleData(buf, 0);
                    boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                    info.set(0, size, extractor.getSampleTime() + lastSampleTimeUs, isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    destMuxer.writeSampleData(destTrack, buf, info);
                    audioCurrentSampleTimeUs = info.presentationTimeUs;
                    extractor.advance();
                }

                //insert "flush packet"
                buf.clear();
                info.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                destMuxer.writeSampleData(mAudioTrackIndex, buf, info);
                extractor.unselectTrack(mAudioTrackIndex);
            }

            // Example: clip one ends with video at 4,966,000 and audio at 4,990,000; the next
            // offset is 4,990,000 + 33,000 = 5,023,000, which is added to every source timestamp
            // of clip two. No offset is computed after the last clip.
            if(it.hasNext()){
                //下一段从当前段最后的时间戳加上间隔开始
                lastSampleTimeUs = Math.max(currentSampleTimeUs, audioCurrentSampleTimeUs) + flush;
            }
            extractor.release();
        }
        // stop() finishes writing the MP4 file, and release() frees the muxer.
        destMuxer.stop();
        destMuxer.release();
        return true;
    }

    /**
     * Returns the lowest track index whose MIME starts with the prefix, so "video/" matches
     * "video/avc"; returns -1 when there is none.
     */
    public static int findTrackIndex(MediaExtractor mExtractor, String mime) {
        int trackCount = mExtractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String format_mime = format.getString(MediaFormat.KEY_MIME);
            if (format_mime.startsWith(mime)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes to a new merge_*.mp4 temp file in the app-private "ugcshortvideo" directory (mode 0
     * is MODE_PRIVATE). Every input is parsed with mp4parser, and tracks are grouped by handler
     * across all inputs in input order. Each group is appended into one track. Returns the file's
     * absolute path, or null on any exception.
     */
    public static String mergeVideo(Context context, ArrayList<String> inputPaths) {
        File output = null;
        FileChannel fc = null;
        FileOutputStream fileOutputStream = null;
        try{
            output = File.createTempFile("merge_", ".mp4", context.getDir(
                    "ugcshortvideo", 0));

            List<Movie> inputVideoMovies = new ArrayList<>();
            for(String s : inputPaths) inputVideoMovies.add(MovieCreator.build(s));

            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks  = new LinkedList<>();
            for(Movie m : inputVideoMovies){
                for(Track t : m.getTracks()){
                    // Tracks whose handler is neither "soun" nor "vide" are dropped.
                    if("soun".equals(t.getHandler())){
                        audioTracks.add(t);
                    }
                    if("vide".equals(t.getHandler())){
                        videoTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();
            // Audio is added before video, so audio becomes the first track of the output.
            if(audioTracks.size() > 0){
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if(videoTracks.size() > 0){
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            // DefaultMp4Builder assembles the whole container in memory first; writeContainer then
            // streams it into the channel.
            Container out = new DefaultMp4Builder().build(result);
            fileOutputStream = new FileOutputStream(output);
            fc = fileOutputStream.getChannel();
            out.writeContainer(fc);
            // Closed here on success; closing them again in finally has no effect on
            // already-closed streams.
            fc.close();
            fileOutputStream.close();
            return output.getAbsolutePath();
        } catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, e.toString());
        } finally {
            if(null != fc){
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(null != fileOutputStream){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Keeps only the last "vide" track of the source, so the source's own audio is not used. Files
     * whose path contains ".mp3" or ".aac" are appended in list order as one audio track; other
     * paths are skipped, and a null list gives a video-only file. Returns true once the file is
     * written, false on any exception.
     */
    public static boolean composeVideo(String sourceVideoPath, List<String> audioSourcePath, String destPath){
        FileChannel fc = null;
        FileOutputStream fileOutputStream = null;
        try {
            List<Track> audioTracks = new ArrayList<>();
            Track videoTrack = null;
            for (Track t : MovieCreator.build(sourceVideoPath).getTracks()) {
                if ("vide".equals(t.getHandler())) {
                    videoTrack = t;
                }
            }
            if (audioSourcePath != null) {
                for (String audioPath : audioSourcePath) {
                    // This is a substring test, not an extension test; a path containing both
                    // patterns is read as MP3 because of the continue.
                    if (audioPath.contains(".mp3")) {
                        audioTracks.add(new MP3TrackImpl(new DirectFileReadDataSource(new File(audioPath))));
                        continue;
                    }
                    if (audioPath.contains(".aac")) {
                        audioTracks.add(new AACTrackImpl(new DirectFileReadDataSource(new File(audioPath))));
                    }
                }
            }

            Movie result = new Movie();
            if (videoTrack != null) {
                result.addTrack(videoTrack);
            }
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }

            Container out = new DefaultMp4Builder().build(result);
            fileOutputStream = new FileOutputStream(destPath);
            fc = fileOutputStream.getChannel();
            out.writeContainer(fc);
            fc.close();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
        } finally {
            if (null != fc) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and overwrites any existing file. Returns false
     * for null arguments, when createNewFile returns false, or on any exception.
     */
    public static boolean saveToFile(Bitmap image, File outputFile) {
        boolean result = true;
        if (image == null || outputFile == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            if (!outputFile.exists()) {
                result = outputFile.createNewFile();
            }
            if(result){
                fos = new FileOutputStream(outputFile);
                image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Formats time as minutes:seconds, truncating partial seconds. Example: 75,500 ms gives 75 s,
     * so 1 min 15 s, which becomes "01:15". Minutes do not wrap into hours: 6,000,000 ms gives
     * "100:00".
     */
    public static String millisTOString(long millis) {
        StringBuilder sb = new StringBuilder();
        int second = (int) (millis/1000);
        int min = second/60;
        int sec = second%60;
        if(min<10){
            sb.append("0");
        }
        sb.append(min);
        sb.append(":");
        if(sec<10){
            sb.append("0");
        }
        sb.append(sec);
        return sb.toString();
    }

    /**
     * Uses the same factor width/w on both axes to keep the aspect ratio: a 400x300 image with
     * width 200 gets factor 0.5 and becomes 200x150. The filter flag asks for filtered scaling.
     * Null input returns null.
     */
    public static Bitmap scaleEquilongBitmap(Bitmap originImage, int width) {
        if (originImage == null) {
            return null;
        }
        int w = originImage.getWidth();
        int h = originImage.getHeight();
        float scaleWidth = ((float) width / w);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth); // 长和宽放大缩小的比例
        Bitmap newbmp = Bitmap.createBitmap(originImage, 0, 0, w, h, matrix,
                true);
        return newbmp;
    }

    /*
     * 根据屏幕方向和摄像头信息计算预览角度
     *
     * @param activity
     * @param defaultCameraId
     *            摄像头id
     * @return 预览方向参数
     */
    public static int getCameraDisplayOrientation(Activity activity, int defaultCameraId) {
        // Combines the sensor orientation with the display rotation. Example, front sensor at 270
        // with display at 90: (270+90)%360 = 0, then (360-0)%360 = 0. Example, back sensor at 90
        // with display at 0: (90-0+360)%360 = 90. If anything throws, the result is 90, or 270 on
        // one device model.
        int result = 90;
        try {
            //获取摄像头信息
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(defaultCameraId, info);
            int degree = 0;

            //同过WindowManager,来得到屏幕的方向值
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    degree = 0;
                    break;
                case Surface.ROTATION_90:
                    degree = 90;
                    break;
                case Surface.ROTATION_180:
                    degree = 180;
                    break;
                case Surface.ROTATION_270:
                    degree = 270;
                    break;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // 计算成像的方向，和照片的方向是相反。
                result = (info.orientation + degree) % 360;
                // The front preview is mirrored, so the angle is turned the other way.
                result = (360 - result) % 360;  // compensate the mirror

            } else { // back-facing
                // Adding 360 before the modulo keeps the result non-negative when the display
                // rotation is larger than the sensor orientation.
                result = (info.orientation - degree + 360) % 360;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if("Nexus 5X".equals(Build.MODEL)) {
                result = 270;
            }
        }
        return result;
    }

    /**
     * getFrameAtTime() with no argument lets the retriever choose the frame position. Returns null
     * if the source cannot be opened or the frame cannot be read, and the retriever is released on
     * every path.
     */
    public static Bitmap getVideoFirstFrame(String filePath) {
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(filePath);
            return media.getFrameAtTime();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if(null != media) {
                try { media.release(); } catch (java.io.IOException ignored) { }
            }
        }
        return null;
    }

    /**
     * Only logs the number of supported preview ranges and then each value, which Camera reports
     * as frames per second times 1000; nothing is returned or changed.
     */
    public static void getSupportedPreviewFpsRange(Camera.Parameters mCameraParameters) {
        List<int[]> range = mCameraParameters.getSupportedPreviewFpsRange();
        Log.d(TAG, "range:"+ range.size());
        for(int i = 0; i<range.size();i++){
            int[] r = range.get(i);
            for(int j = 0; j< r.length;j++){
                Log.d(TAG, r[j]+"");
            }
        }
    }

    /**
     * Same merge as the Context overload, but the caller supplies the output file, which is
     * written in place. Returns its absolute path, or null on any exception.
     */
    public static String mergeVideo(ArrayList<String> inputPaths, File output) {

        FileChannel fc = null;
        FileOutputStream fileOutputStream = null;
        try{
            List<Movie> inputVideoMovies = new ArrayList<>();
            for(String s : inputPaths) inputVideoMovies.add(MovieCreator.build(s));

            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks  = new LinkedList<>();
            for(Movie m : inputVideoMovies){
                for(Track t : m.getTracks()){
                    if("soun".equals(t.getHandler())){
                        audioTracks.add(t);
                    }
                    if("vide".equals(t.getHandler())){
                        videoTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();
            if(audioTracks.size() > 0){
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if(videoTracks.size() > 0){
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            Container out = new DefaultMp4Builder().build(result);
            fileOutputStream = new FileOutputStream(output);
            fc = fileOutputStream.getChannel();
            out.writeContainer(fc);
            fc.close();
            fileOutputStream.close();

            return output.getAbsolutePath();
        } catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, e.toString());
        } finally {
            if(null != fc){
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(null != fileOutputStream){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the first decoder, in MediaCodecList order, that lists the MIME type, compared
     * ignoring case. Encoders are skipped, and null means no decoder matched.
     */
    public static MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    Log.i("selectCodec", "SelectCodec : " + codecInfo.getName());
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * Splits the location metadata into {longitude, latitude}, each keeping its sign. Slashes and
     * backslashes are removed first. The split point is the last '+', or the last '-' when that
     * '+' is missing or at index 0. Example: "+12.5+45.25/" becomes "+12.5+45.25", split at index
     * 5, giving {"+45.25", "+12.5"}. Both entries stay null when the metadata is empty or reading
     * fails.
     */
    public static String[] getVideoLocation(String mVideoPath) {
        String[] result = new String[2];
        MediaMetadataRetriever mRetr = new MediaMetadataRetriever();
        try {
            mRetr.setDataSource(mVideoPath);
            String tmp = mRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            if (!TextUtils.isEmpty(tmp)) {
                if (tmp.contains("/")) {
                    tmp = tmp.replace("/", "");
                }
                if (tmp.contains("\\")) {
                    tmp = tmp.replace("\\", "");
                }

                int longtitutePos = tmp.lastIndexOf('+');
                if (longtitutePos <= 0) {
                    longtitutePos = tmp.lastIndexOf('-');
                }
                result[0] = tmp.substring(longtitutePos);
                result[1] = tmp.substring(0, longtitutePos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { mRetr.release(); } catch (java.io.IOException ignored) { }
        }
        return result;
    }

    /**
     * 判断是否拥有前摄像头
     *
     * */
    public static boolean checkCameraFacingFront() {
        // Stops at the first camera reporting CAMERA_FACING_FRONT; false when no camera does,
        // including when there are no cameras.
        boolean hasCamera = false;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
                hasCamera = true;
                break;
            }
        }
        return hasCamera;
    }

    /**
     * 获取相机参数
     *
     * @param camera
     * @return
     */
    public static Camera.Parameters getCameraParameters(Camera camera) {

        // Returns null for a null camera, or when getParameters throws; that failure is logged
        // through CodeLogProxy with ViewUtils.class as the source.
        if (camera == null)
            return null;
        Camera.Parameters param = null;
        try {
            param = camera.getParameters();
        } catch (Exception e) {
            CodeLogProxy.getInstance().e(
                    ViewUtils.class,
                    "get camera params fail ,info is " + e.getMessage()
            );
        }

        return param;
    }

    /**
     * 设置相机参数
     *
     * @param camera
     * @param params
     */
    public static void setCameraParams(Camera camera, Camera.Parameters params) {
        // Does nothing when either argument is null. An exception from setParameters is logged and
        // swallowed, so the caller cannot tell whether the parameters were applied.
        if (camera == null || params == null) {
            return;
        }

        try {
            camera.setParameters(params);
        } catch (Exception e) {
            CodeLogProxy.getInstance().e(
                    ViewUtils.class,
                    "set camera params fail ,info is " + e.getMessage()
            );
        }
    }
}
