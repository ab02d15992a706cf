/*
 * Decodes an image from a local file path. Validation checks that the path is present and names an
 * existing regular file. BitmapFactory reads the path for both the bounds pass and the full
 * decode, and the type, rotation and raw bytes are also read from that file.
 */
package com.dianping.imagemanager.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dianping.imagemanager.utils.BitmapUtils;
import com.dianping.imagemanager.utils.FileUtils;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.meituan.android.paladin.b;

import java.io.File;

/**
 * @description 来源于文件的解码。
 */
public class FileDecodeTask extends DecodeTask {

    public final File rawFile;
    public String rawFilePath;

    static {
        b.a("b184d2f6f4fceb510b6636a6abe88617");
    }

    public FileDecodeTask(String rawFilePath) {
        this.rawFilePath = rawFilePath;
        // A null path leaves rawFile null instead of passing null to the File constructor.
        this.rawFile = this.rawFilePath != null ? new File(rawFilePath) : null;
        dataType = DATA_TYPE_FILE;
    }

    @Override
    public boolean isValidTarget() {

        // A null or empty path gives ERROR_CODE_EMPTY_TARGET. A path that names a directory or
        // nothing at all gives ERROR_CODE_FILE_NOT_EXIST, so callers can tell the two cases apart.
        if (TextUtils.isEmpty(rawFilePath)) {
            errorCode = ERROR_CODE_EMPTY_TARGET;
            return false;
        }

        if (rawFile == null || !rawFile.exists() || !rawFile.isFile()) {
            errorCode = ERROR_CODE_FILE_NOT_EXIST;
            return false;
        }

        return true;
    }

    @Override
    protected ImageTypeHelper.ImageType getImageTypeInternal() {
        return ImageTypeHelper.getImageType(rawFilePath);
    }

    @Override
    public BitmapFactory.Options getOptionsForJustDecodeBounds() {

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(rawFilePath, bitmapOptions);

        return bitmapOptions;
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(rawFilePath, options);
    }

    @Override
    protected int readPictureDegreeInternal() {
        return BitmapUtils.readPictureDegree(rawFilePath);
    }

    @Override
    public byte[] getRawData(boolean isGif) {
        // isGif is ignored here, and the whole file is read again on each call.
        return FileUtils.getBytes(rawFile);
    }
}
