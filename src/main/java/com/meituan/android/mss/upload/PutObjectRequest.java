/*
 * Describes the target object of an upload. Bucket and key build the request path, and checkMd5,
 * off by default, makes the uploaders send a Content-MD5 header.
 */
package com.meituan.android.mss.upload;

public class PutObjectRequest {
    public String bucket; // 在http请求路径里使用（上传文件时）

    public String key; // 在http请求路径里使用（上传文件时）

    public String metadata;

    public boolean checkMd5 = false;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public PutObjectRequest(String bucket, String key, String metadata) {
        this.bucket = bucket;
        this.key = key;
        this.metadata = metadata;
    }

    public PutObjectRequest(String bucket, String key) {
        this(bucket, key, "");
    }
}
