package com.dianping.util.image;

import android.graphics.BitmapFactory;

/**
 * Reads an image file's width and height from its header, without decoding the pixels.
 */
public class ImageSizeReader {

    /** {width, height}; -1 for a side that cannot be read (no such file, not an image). */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth > 0 ? options.outWidth : -1, options.outHeight > 0 ? options.outHeight : -1};
    }
}
