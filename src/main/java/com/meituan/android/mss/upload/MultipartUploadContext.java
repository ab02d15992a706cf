/*
 * Keeps the per-upload state that MultipartUploader stores by upload id after initiation and reads
 * again when it sends each part.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.Callback2;
import com.meituan.android.mss.model.InitiateMultipartUploadResult;
import com.meituan.android.mss.net.error.ErrorResult;

import java.io.FileInputStream;

public class MultipartUploadContext {
    public String bucket;
    public String key;
    /**
     * initiateMultipartUpload2 fills this with the file path, which sendUploadPart passes to
     * FileUtils2.getMimeType.
     */
    public String mimeType;
    /**
     * Shared by all parts of one upload. Each part reads from the stream's current position, so
     * calling order decides which bytes a part gets.
     */
    public FileInputStream stream;
    public Callback2<InitiateMultipartUploadResult, ErrorResult> callback;
    public boolean checkMd5;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public MultipartUploadContext(String bucket, String key, String mimeType, FileInputStream stream,
            boolean checkMd5, Callback2<InitiateMultipartUploadResult, ErrorResult> callback) {
        this.bucket = bucket;
        this.key = key;
        this.mimeType = mimeType;
        this.callback = callback;
        this.stream = stream;
        this.checkMd5 = checkMd5;
    }
}
