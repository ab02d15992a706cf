package com.dianping.photo.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks the camera's picture and preview sizes for the custom camera view.
 */
public class OverlayManager {

    private static final OverlayManager INSTANCE = new OverlayManager();

    public static OverlayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Of the sizes, the one whose width-to-height ratio is nearest the wanted ratio; among equally
     * near ones, the one whose width is nearest the wanted width. Null when there are none.
     */
    public Camera.Size findOptimalSize(List<Camera.Size> sizes, int wantedWidth, float wantedRatio) {
        Camera.Size best = null;
        float bestRatioDiff = Float.MAX_VALUE;
        int bestWidthDiff = Integer.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (size.height == 0) {
                continue;
            }
            float ratioDiff = Math.abs((float) size.width / size.height - wantedRatio);
            int widthDiff = Math.abs(size.width - wantedWidth);
            if (ratioDiff < bestRatioDiff || (ratioDiff == bestRatioDiff && widthDiff < bestWidthDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestWidthDiff = widthDiff;
            }
        }
        return best;
    }
}
