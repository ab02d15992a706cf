/*
 * Decodes an image held in memory; every method reads the array given to the constructor. That
 * reference is not copied, so reassigning the public field changes what later calls decode.
 */
package com.dianping.imagemanager.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.imagemanager.utils.ExifOrientation;
import com.dianping.imagemanager.utils.ImageTypeHelper;

public class ByteArrayDecoder extends ImageDecoder {
    static {
        com.meituan.android.paladin.b.a("257a39f77307cce87ed79e09cf16cf66");
    }

    public byte[] data;

    public ByteArrayDecoder(byte[] data) {
        this.data = data;
        this.sourceType = 1;
    }

    @Override
    public boolean isValid() {
        // A null array is the only case rejected here; an empty array passes. decodeBounds and
        // decodeBitmap read data.length, so on a null array they throw.
        if (data == null) {
            errorCode = 9000;
            return false;
        }
        return true;
    }

    @Override
    protected ImageTypeHelper.ImageType detectImageType() {
        return ImageTypeHelper.getImageType(data);
    }

    @Override
    public BitmapFactory.Options decodeBounds() {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        return bounds;
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options opts) {
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    @Override
    public byte[] getBytes(boolean format) {
        return data;
    }

    @Override
    protected int readExifOrientation() {
        return ExifOrientation.readOrientation(data);
    }
}
