package com.dianping.util.image;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures taken from videos (cover frames).
 */
public class VideoUtils {

    /** Writes the frame as a JPEG; false for no frame or a file that can't be written. */
    public static boolean saveToFile(Bitmap image, File outputFile) {
        if (image == null || outputFile == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            return image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
