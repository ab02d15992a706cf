/*
 * Picks a size from the preferred list, or from the supported list when prefer is null, that is
 * also in supported. Sizes whose aspect ratio is within 0.1 of the target come first, and among
 * them the height nearest the target wins. If none is in that band, height alone decides, and null
 * means no candidate is supported.
 */
package com.sankuai.xm.recorder;

import android.hardware.Camera;

import com.meituan.android.paladin.PaladinResources;

import java.util.List;

public class CameraSizeUtil {

    static {
        PaladinResources.record("92bb44eb2cdc0ae53e27015af7ecb6da");
    }

    public static Camera.Size chooseSize(final List<Camera.Size> prefer, final List<Camera.Size> supported, int targetWidth, int targetHeight) {
        double targetRatio = (double) targetWidth / (double) targetHeight;
        final List<Camera.Size> prefer2 = prefer != null ? prefer : supported;
        Camera.Size optimalSize = null;
        double minHeightDiff = Double.MAX_VALUE;

        for (final Camera.Size size : prefer2) {
            double ratio = (double) size.width / size.height;

            // E.g. a 1280x720 target gives 1.778, so 1920x1080 stays and 640x480 (1.333) is
            // skipped.
            if (Math.abs(ratio - targetRatio) > 0.1) continue;

            // Strict < keeps the earliest of equally close sizes; contains relies on Camera.Size
            // equality by width and height.
            if (Math.abs(size.height - targetHeight) < minHeightDiff && supported.contains(size)) {
                optimalSize = size;
                minHeightDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            minHeightDiff = Double.MAX_VALUE;
            for (final Camera.Size size :  prefer2) {
                if (Math.abs(size.height - targetHeight) < minHeightDiff && supported.contains(size)) {
                    optimalSize = size;
                    minHeightDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }
}
