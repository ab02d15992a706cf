/*
 * Base for decoders that each read one image source. Subclasses supply the validity check, bounds
 * and pixel decoding, raw bytes, and type and EXIF reading. This class keeps the detected type and
 * orientation after their first lookup, so later calls do not read the source again.
 */
package com.dianping.imagemanager.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.imagemanager.utils.ImageTypeHelper;

public abstract class ImageDecoder {
    public int sourceType;

    public int errorCode;

    /**
     * -1 means not read yet; any other value is returned as it is.
     */
    private int exifOrientation = -1;

    private ImageTypeHelper.ImageType imageType;

    protected abstract ImageTypeHelper.ImageType detectImageType();

    public final ImageTypeHelper.ImageType getImageType() {
        // A null from detectImageType is not kept, so detection runs again on the next call.
        if (imageType == null) {
            imageType = detectImageType();
        }
        return imageType;
    }

    public abstract boolean isValid();

    public abstract BitmapFactory.Options decodeBounds();

    public abstract Bitmap decodeBitmap(BitmapFactory.Options opts);

    public final int getExifOrientation() {
        if (exifOrientation == -1) {
            // Types without EXIF support get 0 without touching the source.
            if (getImageType().isExifSupported()) {
                exifOrientation = readExifOrientation();
            } else {
                exifOrientation = 0;
            }
        }
        return exifOrientation;
    }

    protected abstract int readExifOrientation();

    public abstract byte[] getBytes(boolean format);
}
