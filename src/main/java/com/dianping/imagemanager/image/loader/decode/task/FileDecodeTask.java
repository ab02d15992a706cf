/*
 * Decodes an image from a file path, with BitmapFactory reading the file directly and the platform
 * ExifInterface supplying orientation. getRawData reads the whole file into memory and, when its
 * flag is true, first consults the shared animated-image data cache keyed by path. isValidTarget
 * tells an empty path apart from a path that is not an existing regular file.
 */
package com.dianping.imagemanager.image.loader.decode.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.dianping.imagemanager.image.cache.memory.AnimatedImageDataCache;
import com.dianping.imagemanager.utils.FileUtils;
import com.dianping.imagemanager.utils.ImageTypeHelper;

import java.io.File;

public class FileDecodeTask extends DecodeTask {

    public FileDecodeTask(final String path) {
        this.rawFilePath = path;
        // rawFile is null when the path is null, which isValidTarget reports.
        this.rawFile = (rawFilePath == null) ? null : new File(rawFilePath);
        this.dataType = DATA_TYPE_FILE;
    }

    public String rawFilePath;

    public final File rawFile;

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options opt) {
        return BitmapFactory.decodeFile(rawFilePath, opt);
    }

    @Override
    public ImageTypeHelper.ImageType getImageType() {
        return ImageTypeHelper.getImageType(rawFilePath);
    }

    @Override
    public BitmapFactory.Options getOptionsForJustDecodeBounds() {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(rawFilePath, opts);
        return opts;
    }

    @Override
    public byte[] getRawData(boolean support) {
        byte[] rawData = null;

        if (support) {
            // The cache is only read and written when support is true.
            rawData = AnimatedImageDataCache.getInstance().get(rawFilePath);
        }

        if (rawData == null) {
            rawData = FileUtils.getBytes(rawFile);

            // Only a successful read is cached, so a failed read is retried from disk next time.
            if (rawData != null && support) {
                AnimatedImageDataCache.getInstance().put(rawFilePath, rawData);
            }
        }

        return rawData;
    }

    @Override
    public boolean isValidTarget() {
        // 10004 for a null or empty path, 10009 for a missing file, a directory or any non-regular
        // file.
        if (TextUtils.isEmpty(rawFilePath)) {
            errorCode = 10004;
            return false;
        } else if (rawFile == null || !rawFile.exists() || !rawFile.isFile()) {
            errorCode = 10009;
            return false;
        }

        return true;
    }

    @Override
    public int readPictureDegree() {
        int pictureDegree = 0;

        try {
            // An absent tag yields ORIENTATION_NORMAL; mirrored or transverse values match no case
            // and leave 0.
            int exifOrientation = new ExifInterface(rawFilePath).getAttributeInt
                    (ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    pictureDegree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    pictureDegree = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    pictureDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    pictureDegree = 90;
                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return pictureDegree;
    }
}
