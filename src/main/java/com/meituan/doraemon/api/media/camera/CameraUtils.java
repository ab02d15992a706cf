/*
 * Helpers for the legacy android.hardware.Camera and CamcorderProfile APIs. They choose a
 * recording profile through a chain of fallbacks and compute the preview display rotation. They
 * read and write camera parameters without letting exceptions escape, and map a quality label to a
 * 0–100 picture quality number.
 */
package com.meituan.doraemon.api.media.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.view.Surface;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;

/**
 * Camera相关工具类
 */
public class CameraUtils {

    static {
        b.a("e2faf7102e307dfaa9a0bc1ab05f30b4");
    }

    /**
     * 选择合适的CamcorderProfile, 优先依次选取1080P/720P/480P的CamcorderProfile,
     * 都不存在时选取宽度不小于320且最小的方案
     *
     * @return 合适的CamcorderProfile
     */
    public static CamcorderProfile getSuitableCamcorderProfile() {
        CamcorderProfile camcorderProfile = null;
        // On KitKat and later, models on the green-side list try 1080P first, except one model
        // skipped by exact name, and then 480P. Every device then falls through 720P, 480P and the
        // width scan, stopping at the first non-null profile. Before KitKat, only 480P and the
        // width scan are tried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (CameraCompatibilityUtils.hasGreenSideCI()) {
                // Build.MODEL cannot be null here, because hasGreenSideCI has just matched it
                // exactly against a listed name.
                if (!Build.MODEL.equals("1505-A02")) {
                    camcorderProfile = getCamcorderProfile(CamcorderProfile.QUALITY_1080P);
                }
                if (camcorderProfile == null) camcorderProfile = getCamcorderProfile(CamcorderProfile.QUALITY_480P);
            }
            if (camcorderProfile == null) camcorderProfile = getCamcorderProfile(CamcorderProfile.QUALITY_720P);
            if (camcorderProfile == null) camcorderProfile = getCamcorderProfile(CamcorderProfile.QUALITY_480P);
            if (camcorderProfile == null) camcorderProfile = getPropCamcorderProfile();
        } else {
            camcorderProfile = getCamcorderProfile(CamcorderProfile.QUALITY_480P);
            if (camcorderProfile == null) camcorderProfile = getPropCamcorderProfile();
        }
        return camcorderProfile;
    }

    private static CamcorderProfile getCamcorderProfile(int quality) {
        CamcorderProfile camcorderProfile = null;
        try {
            // Returns null when the device lacks the quality or the query throws a
            // RuntimeException, so the caller moves on to its next fallback.
            if (CamcorderProfile.hasProfile(quality)) {
                camcorderProfile = CamcorderProfile.get(quality);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return camcorderProfile;
    }

    private static CamcorderProfile getPropCamcorderProfile() {
        int minPropWidth = Integer.MAX_VALUE;
        CamcorderProfile camcorderProfile = null;
        // Walks quality ids 0 to 6, CamcorderProfile's LOW through 1080P, and keeps the narrowest
        // frame width of at least 320. For example, widths 176, 352 and 720 yield the 352 profile.
        // A tie keeps the first, and null is returned if none qualifies.
        for (int i = 0; i < 7; i++) {
            boolean hasProfile = false;
            try {
                hasProfile = CamcorderProfile.hasProfile(i);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (!hasProfile) continue;
            CamcorderProfile profile = CamcorderProfile.get(i);
            if (profile.videoFrameWidth >= 320 && profile.videoFrameWidth < minPropWidth) {
                camcorderProfile = profile;
                minPropWidth = profile.videoFrameWidth;
            }
        }
        return camcorderProfile;
    }

    /**
     * Get the camera display orientation
     */
    public static int getCameraDisplayOrientation(int degrees, int cameraId) {
        // 90 is returned if the camera info lookup throws, except for one model, matched by name,
        // which gets 270.
        int result = 90;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            // Converts a Surface rotation constant into degrees; unknown values count as 0.
            switch (degrees) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                case Surface.ROTATION_0:
                default:
                    degrees = 0;
                    break;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front camera example: orientation 270 with rotation 90 gives (270+90)%360 = 0,
                // and the mirror compensation then gives (360-0)%360 = 0.
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                // Back camera example: orientation 90 with rotation 270 gives (90-270+360)%360 =
                // 180; adding 360 keeps the value non-negative.
                result = (info.orientation - degrees + 360) % 360;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if ("Nexus 5X".equals(Build.MODEL)) {
                result = 270;
            }
        }
        return result;
    }

    public static Camera.Parameters getCameraParameters(Camera camera) {
        // Returns null for a null camera, or when getParameters throws, in which case the failure
        // is logged.
        if (camera == null) return null;
        Camera.Parameters param = null;
        try {
            param = camera.getParameters();
        } catch (Exception e) {
            MCLog.codeLog("CameraUtils", "get camera params fail ,info is " + e.getMessage());
        }
        return param;
    }

    public static void setCameraParams(Camera cameraInstance, Camera.Parameters params) {
        // Does nothing if either argument is null; a rejected parameter set is logged and not
        // rethrown.
        if (cameraInstance == null || params == null) return;
        try {
            cameraInstance.setParameters(params);
        } catch (Exception e) {
            MCLog.codeLog("CameraUtils", "set camera params fail ,info is " + e.getMessage());
        }
    }

    public static int getPicQuality(String quality) {
        // Matching is case-sensitive: "high" gives 100, "low" gives 60, and anything else,
        // including null, gives 85.
        if ("high".equals(quality)) {
            return 100;
        } else if ("low".equals(quality)) {
            return 60;
        } else {
            return 85;
        }
    }
}
