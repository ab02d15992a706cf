/*
 * getRotation picks one of four fixed tables by rotation, clones it and mirrors the copy, so the
 * static tables never change.
 */
package com.meituan.doraemon.api.media.camera;

/**
 * Texture coordinates for the CUBE quad that show a frame turned and mirrored as asked.
 */
public final class TextureRotationUtil {
    /**
     * Each row is u, v for one CUBE corner, in CUBE's order.
     */
    private static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private TextureRotationUtil() {
    }

    /** A new array of eight coordinates (u, v for each corner of CUBE). */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] source;
        switch (rotation) {
            case ROTATION_90:
                source = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                source = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                source = TEXTURE_ROTATED_270;
                break;
            // NORMAL lands here; a null rotation throws NullPointerException at the switch.
            default:
                source = TEXTURE_NO_ROTATION;
                break;
        }
        // Callers get their own array and may change it.
        float[] result = source.clone();
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                // A horizontal flip mirrors u: NORMAL's first corner (0,1) becomes (1,1). With
                // both flips it becomes (1,0), matching the 180 table's first row.
                result[i] = 1.0f - result[i];
            }
            if (flipVertical) {
                result[i + 1] = 1.0f - result[i + 1];
            }
        }
        return result;
    }
}
