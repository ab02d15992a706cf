/*
 * Base class for decoding an image from one kind of source, recorded in dataType. Subclasses
 * supply validation, a bounds-only pass, the full decode, the raw bytes, and the uncached type and
 * rotation lookups. Failures are reported through errorCode, which the subclasses set. Image type
 * and rotation are computed on first use and kept on the task.
 */
package com.dianping.imagemanager.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.imagemanager.utils.ImageTypeHelper;

/**
 * @description 解码任务底层抽象类,有几种可能的来源: 文件，文件描述，byte[]。
 */
public abstract class DecodeTask {

    public static final int DATA_TYPE_FILE = 0;
    public static final int DATA_TYPE_BYTE_ARRAY = 1;
    public static final int DATA_TYPE_STREAM = 2;
    public static final int DATA_TYPE_FILE_DESCRIPTOR = 3;

    public static final int ERROR_CODE_EXCEPTION = 9999;
    public static final int ERROR_CODE_EMPTY_TARGET = 9000;
    public static final int ERROR_CODE_FILE_NOT_EXIST = 9001;
    public static final int ERROR_CODE_CONTENT_DECODE_ERROR = 9002;
    public int dataType;
    public int errorCode;

    //用于记录当前解码的bitmap的一些参数和特征
    private ImageTypeHelper.ImageType imageType;
    /**
     * -1 marks the rotation as not yet read.
     */
    private int degree = -1;

    public abstract boolean isValidTarget();

    /**
     * 用于仅读取bitmap的尺寸信息
     */
    public abstract BitmapFactory.Options getOptionsForJustDecodeBounds();

    /**
     * 按照指定的解码参数进行解码
     */
    public abstract Bitmap decodeBitmap(BitmapFactory.Options options);

    public final ImageTypeHelper.ImageType getImageType() {
        // The type is looked up once; every later call reuses the stored value, including UNKNOWN.
        if (imageType == null) {
            imageType = getImageTypeInternal();
        }
        return imageType;
    }

    protected abstract ImageTypeHelper.ImageType getImageTypeInternal();

    public final int readPictureDegree() {
        if (degree == -1) {
            // Rotation is read only for types that support EXIF; every other type gets 0 without
            // touching the source. If the subclass returns -1, the value stays unset and is read
            // again on the next call.
            if (getImageType().isExifSupported()) {
                degree = readPictureDegreeInternal();
            } else {
                degree = 0;
            }
        }
        return degree;
    }

    protected abstract int readPictureDegreeInternal();

    public abstract byte[] getRawData(boolean isGif);
}
