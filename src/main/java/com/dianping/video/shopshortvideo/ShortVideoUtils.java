/*
 * Sets up a camera MediaRecorder and shrinks wide videos before upload. prepareRecorder picks a
 * camcorder profile: 720p if present, else the narrowest profile wider than 640 pixels, else
 * QUALITY_HIGH. It then sets sources, orientation and output file, and prepares. resampleVideo
 * starts an asynchronous transcode, blocks the caller on a latch until the callback reports, and
 * on success points the video data at the new file.
 */
package com.dianping.video.shopshortvideo;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;

import com.dianping.video.model.UploadVideoData;
import com.dianping.video.transcoder.AnimationConverter;
import com.dianping.video.transcoder.format.UrlFilter;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class ShortVideoUtils {
    static {
        b.a("1cb6aab62e61c5e89baeb9827af46fe7");
    }

    public static void prepareRecorder(MediaRecorder recorder, Camera camera, String outputPath) throws IOException {
        recorder.reset();

        recorder.setCamera(camera);
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int i, int i1) {
                // Any recorder error resets it to idle, which drops its configuration, so it must
                // be prepared again before reuse.
                mediaRecorder.reset();
            }
        });

        CamcorderProfile profile;
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else {
            profile = findSmallestWideProfile();
            if (profile == null) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            }
        }

        // Sources are set before setProfile, because MediaRecorder needs them before the profile
        // applies the format and encoders.
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        recorder.setProfile(profile);

        // One device model gets a 270-degree hint, and every other model gets 90.
        if ("Nexus 5X".equals(Build.MODEL)) {
            recorder.setOrientationHint(270);
        } else {
            recorder.setOrientationHint(90);
        }

        recorder.setOutputFile(outputPath);

        recorder.prepare();
    }

    private static CamcorderProfile findSmallestWideProfile() {
        CamcorderProfile profile = null;
        int minRes = Integer.MAX_VALUE;

        // Profile ids 0 through 6 are tried. For example, widths 720 and 1280 both exceed 640, so
        // 720 is kept, and a device whose profiles are all at most 640 wide yields null.
        for (int cameraProfile = 0; cameraProfile < 7; cameraProfile++) {
            if (CamcorderProfile.hasProfile(cameraProfile)) {
                CamcorderProfile p = CamcorderProfile.get(cameraProfile);
                if (p.videoFrameWidth > 640 && p.videoFrameWidth < minRes) {
                    minRes = p.videoFrameWidth;
                    profile = p;
                }
            }
        }
        return profile;
    }

    public static Boolean resampleVideo(Context context, final UploadVideoData videoData) {
        // Only videos wider than 960 pixels are transcoded, and narrower ones return true
        // unchanged.
        if (videoData.width > 960) {
            // A one-element array lets the anonymous callback set the result, since captured
            // locals must be final.
            final boolean[] result = new boolean[1];
            final CountDownLatch done = new CountDownLatch(1);
            try {
                // The temp file goes in the app's private ugcshortvideo directory, which getDir
                // creates if absent.
                final File resampledFile = File.createTempFile("resampler_", ".mp4", context.getDir("ugcshortvideo", 0));
                AnimationConverter.getInstance().transcodeVideo(videoData.videoPath,
                    resampledFile.toString(),
                        UrlFilter.createDefault(),
                    new AnimationConverter.TranscodeCallback() {
                        @Override
                        public void onSuccess() {
                            result[0] = true;
                            // Callers that read videoData afterwards get the transcoded file and
                            // its recomputed length.
                            videoData.videoPath = resampledFile.toString();
                            videoData.size = new File(videoData.videoPath).length();
                            done.countDown();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            result[0] = false;
                            // The failed temp file is removed right away.
                            resampledFile.delete();
                            done.countDown();
                        }

                        // Neither of these counts down the latch, so only onSuccess or onFailure
                        // ends the wait below.
                        @Override
                        public void onProgress(double v) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            } catch (IOException e) {
                e.printStackTrace();
                // If the temp file cannot be created, the call returns false before any transcode
                // starts.
                return false;
            }

            // Block until the transcode callback reports its result
            try {
                // An interrupt ends the wait early, and the method returns whatever
                // result holds at that moment.
                done.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // result belongs to this call only.
            return result[0];
        }
        return true;
    }
}
