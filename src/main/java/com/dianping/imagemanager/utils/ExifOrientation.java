/*
 * Reads the EXIF orientation tag of an image from a path, stream, file descriptor or byte array
 * and turns it into a rotation in degrees: 90, 180, 270 or 0. Each public overload builds an
 * ExifInterface and passes it to the package-level readOrientation(ExifInterface). Any Throwable
 * raised while reading is printed and gives 0, so callers always get a number.
 */
package com.dianping.imagemanager.utils;

import android.annotation.TargetApi;
import android.media.ExifInterface;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class ExifOrientation {
    static {
        com.meituan.android.paladin.b.a("1d5c8b4e391c3fc3b76ed1cc6c52108c");
    }

    public static int readOrientation(String imagePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            return readOrientation(exifInterface);
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static int readOrientation(InputStream inputStream) {
        try {
            ExifInterface exifInterface = new ExifInterface(inputStream);
            return readOrientation(exifInterface);
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static int readOrientation(FileDescriptor fd) {
        try {
            ExifInterface exifInterface = new ExifInterface(fd);
            return readOrientation(exifInterface);
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return 0;
    }

    /**
     * A null array returns 0 without reading. The bytes go through the stream overload, so this
     * path also depends on the API 24 constructor.
     */
    public static int readOrientation(byte[] imageData) {
        if (imageData == null) {
            return 0;
        }
        InputStream inputStream = new ByteArrayInputStream(imageData);
        int orientation = readOrientation(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    // Maps the EXIF orientation tag to a rotation in degrees
    static int readOrientation(ExifInterface exif) {
        // A missing tag defaults to ORIENTATION_NORMAL and gives 0; the flip and transpose values
        // also fall to the default and give 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
