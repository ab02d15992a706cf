/*
 * Names the multipart upload to cancel. Bucket and key form the request path, and uploadId tells
 * the server which upload to abort.
 */
package com.meituan.android.mss.upload;

public class AbortUploadRequest {
    public String bucket;
    public String key;
    public String uploadId;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public AbortUploadRequest(String bucket, String key, String uploadId) {
        this.bucket = bucket;
        this.key = key;
        this.uploadId = uploadId;
    }
}
