/*
 * Turns an image's EXIF orientation tag into a clockwise rotation in degrees. The EXIF can be read
 * from a file path, a stream, a file descriptor or an in-memory byte array. Each public overload
 * builds an ExifInterface and hands it to readDegreeByExif. Any failure while reading is printed
 * and reported as 0, so callers get 0 both for upright images and for unreadable input.
 */
package com.dianping.imagemanager.utils;

import android.annotation.TargetApi;
import android.media.ExifInterface;

import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    static {
        b.a("1d5c8b4e391c3fc3b76ed1cc6c52108c");
    }

    /**
     * Works on any API level; anything thrown, such as for a missing file, gives 0.
     */
    public static int readPictureDegree(String path) {
        try {
            return readDegreeByExif(new ExifInterface(path));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The stream and file-descriptor ExifInterface constructors need API 24.
     */
    @TargetApi(24)
    public static int readPictureDegree(InputStream inputStream) {
        try {
            return readDegreeByExif(new ExifInterface(inputStream));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    
    @TargetApi(24)
    public static int readPictureDegree(FileDescriptor fileDescriptor) {
        try {
            return readDegreeByExif(new ExifInterface(fileDescriptor));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Null input gives 0. Otherwise the bytes are wrapped in a stream, passed to the stream
     * overload, and the stream is closed afterwards.
     */
    public static int readPictureDegree(byte[] jpegData) {
        if (jpegData == null) {
            return 0;
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(jpegData);
        int result = BitmapUtils.readPictureDegree(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only the three pure rotation values map to 90, 180 or 270. A missing tag defaults to
     * ORIENTATION_NORMAL, and flipped or transposed values fall to the default and give 0.
     */
    static int readDegreeByExif(ExifInterface exifInterface) {
        switch (exifInterface.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL)) {
            case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

}
