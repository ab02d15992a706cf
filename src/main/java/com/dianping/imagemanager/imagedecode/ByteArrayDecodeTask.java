/*
 * Decodes an image held in memory. Type sniffing, the bounds pass, the full decode and the
 * orientation lookup all read the same rawBytes array, and getRawData hands that array back
 * directly whatever isGif says.
 */
package com.dianping.imagemanager.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.imagemanager.utils.BitmapUtils;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.meituan.android.paladin.b;

/**
 * @description 来源于内存byte数组的解码
 */
public class ByteArrayDecodeTask extends DecodeTask {

    public byte[] rawBytes;

    static {
        b.a("257a39f77307cce87ed79e09cf16cf66");
    }

    public ByteArrayDecodeTask(byte[] rawBytes) {
        this.rawBytes = rawBytes;
        this.dataType = DATA_TYPE_BYTE_ARRAY;
    }

    @Override
    public boolean isValidTarget() {
        // Only null fails this check; an empty array passes and is left for BitmapFactory to
        // reject.
        if (rawBytes == null) {
            errorCode = ERROR_CODE_EMPTY_TARGET;
            return false;
        }
        return true;
    }

    @Override
    protected ImageTypeHelper.ImageType getImageTypeInternal() {
        return ImageTypeHelper.getImageType(rawBytes);
    }

    @Override
    public byte[] getRawData(boolean isGif) {
        return rawBytes;
    }

    @Override
    public BitmapFactory.Options getOptionsForJustDecodeBounds() {

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, BitmapFactory fills only the size and mime fields of the
        // options and returns no bitmap, so callers can size the real decode before allocating
        // pixels.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length, bitmapOptions);

        return bitmapOptions;
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
        return BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length, options);
    }

    @Override
    protected int readPictureDegreeInternal() {
        return BitmapUtils.readPictureDegree(rawBytes);
    }
}
