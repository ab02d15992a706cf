/*
 * Sets up camera recording and shrinks recorded videos before upload. initMediaRecorder configures
 * a MediaRecorder in the order Android requires, and falls back to getPropCamcorderProfile when
 * 720p is missing. compressVideo passes a video wider than 960 pixels to MediaTranscoder and waits
 * on a latch for the listener to report back. On success it repoints the UploadVideoData path and
 * size at the new file.
 */
package com.dianping.video.shopshortvideo;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;

import com.dianping.util.FileUtils;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.transcoder.MediaTranscoder;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategyPresets;
import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class VideoUtils {
    static {
        b.a("1cb6aab62e61c5e89baeb9827af46fe7");
    }

    public static void initMediaRecorder(MediaRecorder mediaRecorder, Camera camera, String videoPath) throws IOException {
        // Returns the recorder to its idle state so it can be set up again, whether or not it was
        // used before.
        mediaRecorder.reset();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // After an error the recorder is left idle, so initMediaRecorder must run again
                // before it can record.
                mr.reset();
            }
        });

        // Uses 720p when the device has it. Otherwise uses the narrowest profile wider than 640
        // pixels, or the high-quality profile when there is none.
        CamcorderProfile profile = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P) ? CamcorderProfile.get(CamcorderProfile.QUALITY_720P) : getPropCamcorderProfile();
        if (profile == null) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }
        // 这两项需要放在setOutputFormat之前
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // setProfile also sets the output format, encoders, frame size and bitrate from the
        // profile, so the sources must already be set.
        mediaRecorder.setProfile(profile);
        //设置Nexus 5X摄像头方向上下颠倒90度
        if ("Nexus 5X".equals(android.os.Build.MODEL)) {
            mediaRecorder.setOrientationHint(270);
        } else {
            mediaRecorder.setOrientationHint(90);
        }
        mediaRecorder.setOutputFile(videoPath);
        // prepare must come after the output file is set; its IOException goes up to the caller.
        mediaRecorder.prepare();
    }

    private static CamcorderProfile getPropCamcorderProfile() {
        CamcorderProfile minCamcorderProfile = null;
        int qualitySize = Integer.MAX_VALUE;
        // Checks the profile ids 0 to 6. For example, with widths 480, 720 and 1280 it keeps 720,
        // the smallest width above 640.
        for (int i = 0; i < 7; i++) {
            if (CamcorderProfile.hasProfile(i)) {
                CamcorderProfile profile = CamcorderProfile.get(i);
                if(profile.videoFrameWidth > 640 && profile.videoFrameWidth < qualitySize) {
                    qualitySize = profile.videoFrameWidth;
                    minCamcorderProfile = profile;
                }
            }
        }
        return minCamcorderProfile;
    }

    public static Boolean compressVideo(final Context context,final UploadVideoData uploadVideoData) {
        // Only the width is checked. For example, 1280 is transcoded, while 960 or less goes to
        // the else branch unchanged.
        if(uploadVideoData.width>960){ //如果分辨率大于默认格式960*540才进行压缩
            // The one-element array lets the anonymous listener store a result that this method
            // reads once the latch opens.
            final boolean[] result = new boolean[1];
            final CountDownLatch done = new CountDownLatch(1);
            try {
                File dir = context.getDir("ugcshortvideo", Context.MODE_PRIVATE);
                // The temporary file goes in the app-private "ugcshortvideo" directory, and
                // createTempFile makes its name unique.
                final File outFile = File.createTempFile("resampler_", ".mp4", dir);

                MediaTranscoder.getInstance().transcodeVideo(uploadVideoData.videoPath, outFile.toString(),
                        MediaFormatStrategyPresets.createExportPreset960x540Strategy(),//960×540
                        new MediaTranscoder.Listener() {
                    @Override
                    public void onTranscodeProgress(double progress) {
                    }

                    @Override
                    public void onTranscodeCompleted() {
                        // The caller's UploadVideoData is changed in place, so afterwards it
                        // describes the compressed file.
                        uploadVideoData.videoPath = outFile.toString();
                        uploadVideoData.size = new File(uploadVideoData.videoPath).length();
                        result[0] = true;
                        done.countDown();
                    }

                    @Override
                    public void onTranscodeCanceled() {
                    }

                    @Override
                    public void onTranscodeFailed(Exception exception) {
                        // The partial output is removed right away.
                        outFile.delete();
                        result[0] = false;
                        done.countDown();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            try {
                // Blocks until onTranscodeCompleted or onTranscodeFailed counts the latch down. If
                // interrupted, it returns whatever result[0] holds at that moment.
                done.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // result belongs to this call only.
            return result[0];
        }else {
            // The video is already at or under the target width, so it is reported as success
            // without any change.
            return true;
        }
    }

    public static ByteArrayInputStream getByteArrayInputStream(File file) {
        // The whole file is read into memory before it is wrapped.
        return new ByteArrayInputStream(FileUtils.getBytes(file));
    }
}
