package com.dianping.bizcomponent.mrn.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks the camera picture or preview size for the screen: of the sizes whose aspect ratio is
 * closest to the screen's, the smallest one whose long side reaches the wanted width (the largest
 * when none does).
 */
public class CameraSizeHelper {

    private static final CameraSizeHelper INSTANCE = new CameraSizeHelper();

    public static CameraSizeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * ratio is the long side over the short side of the screen; null when there are no sizes.
     */
    public Camera.Size getOptimalSize(List<Camera.Size> sizes, int minWidth, float ratio) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            bestDiff = Math.min(bestDiff, Math.abs(ratioOf(size) - ratio));
        }
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            if (Math.abs(ratioOf(size) - ratio) - bestDiff > 0.01f) {
                continue;
            }
            int longSide = Math.max(size.width, size.height);
            if (largest == null || longSide > Math.max(largest.width, largest.height)) {
                largest = size;
            }
            if (longSide >= minWidth && (best == null || longSide < Math.max(best.width, best.height))) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    private static float ratioOf(Camera.Size size) {
        return (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
    }
}
