package com.dianping.base.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns pictures (a camera shot comes in sideways).
 */
public class BitmapRotator {

    /** The bitmap turned clockwise by degrees; 0 (or a null bitmap) gives it back as it is. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
