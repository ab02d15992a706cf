/*
 * Helpers that set up the legacy camera and MediaRecorder for video capture. prepareRecorder
 * resets the recorder, attaches the camera, applies the profile from getCamcorderProfile, computes
 * an orientation hint and prepares the output file. The profile lookup tries set quality levels by
 * API level and device model, and otherwise falls back to the narrowest profile at least 320
 * pixels wide. getDisplayOrientation turns display rotation and camera mounting into a preview
 * angle, and the parameter getter and setter log camera failures instead of throwing them.
 */
package com.dianping.video.util;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Surface;

import com.dianping.util.CameraHelper;
import com.dianping.video.log.CodeLogManager;

import java.io.IOException;

public class CameraUtils {
    static {
        com.meituan.android.paladin.b.a("4e4ea375b568e4bcc7f319a8781386cb");
    }

    /**
     * Non-positive audioChannels or audioSamplingRate keep the profile's own audio values; the
     * steps follow the MediaRecorder order of sources, then profile, then overrides, then
     * orientation and output, then prepare.
     */
    public static void prepareRecorder(MediaRecorder mMediaRecorder, final Camera camera, String recordPath, int rotation, int audioChannels, int audioSamplingRate, int mCameraType) throws IOException {
        // Reset returns the recorder to its idle state so a recorder used before can be configured
        // again from the start.
        mMediaRecorder.reset();
        mMediaRecorder.setCamera(camera);
        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // After any recorder error the recorder is back in its idle state, so it has to be
                // set up again through this method before it is reused.
                mr.reset();
            }
        });
        CamcorderProfile mProfile
                = getCamcorderProfile();
        // Step 2: Set sources
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // setProfile has to come after the sources, and the channel and sampling overrides below
        // replace the values the profile set.
        mMediaRecorder.setProfile(mProfile);
        if (audioChannels > 0) {
            mMediaRecorder.setAudioChannels(audioChannels);
        }
        if(audioSamplingRate > 0) {
            mMediaRecorder.setAudioSamplingRate(audioSamplingRate);
        }
        // The base angle is 90 for the back camera and 270 for the front, and one model swaps
        // each. The incoming rotation is subtracted and the result wrapped into 0..359: back
        // camera with rotation 0 gives (90-0+360)%360 = 90, and front camera with rotation 90
        // gives (270-90+360)%360 = 180.
        rotation = ((mCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT ?  (DeviceModelUtils.isNexus6P() ? 90 : 270) : (DeviceModelUtils.isNexus5X() ? 270 : 90)) - rotation + 360) % 360;
        mMediaRecorder.setOrientationHint(rotation);
        mMediaRecorder.setOutputFile(recordPath);
        mMediaRecorder.prepare();
    }

    /**
     * On API 19 and later, models matched by isSpecialDevice try quality 6 (one of those models
     * skips it) and then 4, and that path then tries 5. Older APIs and any misses try 4, and the
     * width scan runs last, which can itself return null.
     */
    public static CamcorderProfile getCamcorderProfile() {
        CamcorderProfile camcorderProfile = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DeviceModelUtils.isSpecialDevice()) {
                if (!Build.MODEL.equals("1505-A02")) {
                    camcorderProfile = getProfileByQuality(6);
                }
                if (camcorderProfile == null) {
                    camcorderProfile = getProfileByQuality(4);
                }
            }
            if (camcorderProfile == null) {
                camcorderProfile = getProfileByQuality(5);
            }
        }
        if (camcorderProfile == null) {
            camcorderProfile = getProfileByQuality(4);
        }
        return camcorderProfile == null ? getFallbackProfile() : camcorderProfile;
    }

    /**
     * Returns null when the quality is unavailable or the query throws a RuntimeException, so
     * callers can chain alternatives.
     */
    private static CamcorderProfile getProfileByQuality(int quality) {
        CamcorderProfile profile = null;
        try {
            if (CamcorderProfile.hasProfile(quality)) {
                profile = CamcorderProfile.get(quality);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return profile;
    }

    // Picks the available profile with the smallest frame width that is at least 320
    private static CamcorderProfile getFallbackProfile() {
        int i;
        boolean hasProfile;
        int currentSmlWidth = Integer.MAX_VALUE;
        CamcorderProfile localCamcorderProfile = null;
        // Qualities 0 through 6 are scanned, and a candidate replaces the pick only if it is
        // strictly narrower, so on equal widths the lower quality number wins; widths 176, 640 and
        // 352 give 352.
        for (i = 0; i < 7; i++) {
            hasProfile = false;
            try {
                hasProfile = CamcorderProfile.hasProfile(i);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (hasProfile) {
                CamcorderProfile candidate = CamcorderProfile.get(i);
                if (candidate.videoFrameWidth >= 320 && candidate.videoFrameWidth < currentSmlWidth) {
                    currentSmlWidth = candidate.videoFrameWidth;
                    localCamcorderProfile = candidate;
                }
            }
        }
        return localCamcorderProfile;
    }

    /**
     * Returns the preview rotation in degrees from 0 to 359. On any exception it returns 90, or
     * 270 for one device model.
     */
    public static int getDisplayOrientation(Activity activity, int mCameraType) {
        int deegrees = 90;
        try {
            Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraType, mCameraInfo);
            int rotation = activity.getWindowManager().getDefaultDisplay()
                    .getRotation();
            int degress = 0;
            // ROTATION_0 and any value not listed leave degress at 0.
            switch (rotation) {
                case Surface.ROTATION_90:
                    degress = 90;
                    break;
                case Surface.ROTATION_180:
                    degress = 180;
                    break;
                case Surface.ROTATION_270:
                    degress = 270;
                    break;
            }

            int result = 0;
            if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // For the front camera the sum is mirrored: orientation 270 with display 90 gives
                // (360 - 360%360)%360 = 0.
                result = (360 - (mCameraInfo.orientation + degress) % 360) % 360;
            } else {
                // For the back camera, orientation 90 with display 0 gives 90, and with display
                // 270 gives (90-270+360)%360 = 180.
                result = (mCameraInfo.orientation - degress + 360) % 360;
            }
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            deegrees = "Nexus 5X".equals(Build.MODEL) ? 270 : 90;
        }
        return deegrees;
    }

    /**
     * Returns null for a null camera or when getParameters throws, and logs the failure under the
     * CameraHelper class.
     */
    public static Camera.Parameters getCameraParameters(Camera camera) {
        if (camera == null) return null;

        Camera.Parameters camParams = null;

        try {
            camParams = camera.getParameters();
        } catch (Exception e) {
            CodeLogManager.getInstance().debug(CameraHelper.class, "get camera params fail ,info is " + e.getMessage());
        }
        return camParams;
    }

    /**
     * Does nothing if either argument is null. A rejected setParameters is logged and swallowed,
     * so the caller cannot tell whether the values were applied.
     */
    public static void setCameraParameters(Camera camera, Camera.Parameters params) {
        if (camera == null || params == null) return;

        try {
            camera.setParameters(params);
        } catch (Exception e) {
            CodeLogManager.getInstance().debug(CameraHelper.class, "set camera params fail ,info is " + e.getMessage());
        }
    }
}
