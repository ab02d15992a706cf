package com.meituan.android.paybase.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** A photo file as the pay server's upload takes it: the multipart field "image" with its JPEG. */
public final class UploadUtils {

    private UploadUtils() {
    }

    public static MultipartBody.Part createFilePart(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        return MultipartBody.Part.createFormData("image", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));
    }
}
