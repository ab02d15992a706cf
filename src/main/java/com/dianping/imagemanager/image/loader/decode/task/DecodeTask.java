/*
 * Abstract contract for decoding a bitmap from one kind of source, tagged by dataType with a
 * DATA_TYPE constant; isValidTarget reports failure through errorCode, and readPictureDegree gives
 * a clockwise rotation in degrees.
 */
package com.dianping.imagemanager.image.loader.decode.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.imagemanager.utils.ImageTypeHelper;

public abstract class DecodeTask {

    public static final int DATA_TYPE_FILE = 0;
    public static final int DATA_TYPE_BYTE_ARRAY = 1;
    public static final int DATA_TYPE_STREAM = 2;

    public int dataType;

    public int errorCode;

    public abstract Bitmap decodeBitmap(BitmapFactory.Options opt);

    public abstract ImageTypeHelper.ImageType getImageType();

    public abstract BitmapFactory.Options getOptionsForJustDecodeBounds();

    public abstract byte[] getRawData(boolean support);

    public abstract boolean isValidTarget();

    public abstract int readPictureDegree();
}
