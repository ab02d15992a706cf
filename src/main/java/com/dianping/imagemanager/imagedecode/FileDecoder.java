/*
 * Decodes an image from a file path. Type detection, bounds, pixel decoding and EXIF all go
 * through the path string, while getBytes reads the File built from that path in the constructor.
 * Because path is public and mutable but file is final, changing path afterwards makes decoding
 * and getBytes read different files.
 */
package com.dianping.imagemanager.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dianping.imagemanager.utils.ExifOrientation;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.ParcelFileUtils;

import java.io.File;

public class FileDecoder extends ImageDecoder {
    static {
        com.meituan.android.paladin.b.a("b184d2f6f4fceb510b6636a6abe88617");
    }

    public String path;
    public final File file;

    public FileDecoder(String path) {
        this.path = path;
        // A null path leaves file null, and isValid reports that.
        this.file = this.path != null ? new File(path) : null;
        this.sourceType = 0;
    }

    public boolean isValid() {
        // TextUtils.isEmpty covers both null and "" and gives 9000. A path that is missing or
        // names a directory gives 9001.
        if (TextUtils.isEmpty(path)) {
            errorCode = 9000;
            return false;
        } else if (file == null || !file.exists() || !file.isFile()) {
            errorCode = 9001;
            return false;
        }
        return true;
    }

    @Override
    protected ImageTypeHelper.ImageType detectImageType() {
        return ImageTypeHelper.getImageType(path);
    }

    @Override
    public BitmapFactory.Options decodeBounds() {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds no pixels are allocated; only the size and type fields of bounds
        // are filled.
        BitmapFactory.decodeFile(path, bounds);
        return bounds;
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options opts) {
        return BitmapFactory.decodeFile(path, opts);
    }

    @Override
    protected int readExifOrientation() {
        return ExifOrientation.readOrientation(path);
    }

    @Override
    public byte[] getBytes(boolean format) {
        return ParcelFileUtils.readBytes(file);
    }
}
