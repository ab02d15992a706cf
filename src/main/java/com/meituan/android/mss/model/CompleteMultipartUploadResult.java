/*
 * Holds the result of completing a multipart upload. Unlike the other models, it declares no
 * Simple XML annotations.
 */
package com.meituan.android.mss.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

@Keep
public class CompleteMultipartUploadResult {
    public String Location;
    public String Bucket;
    public String Key;
    public String ETag;

    static {
        b.a("8af5c9a9f44e5b5abf463feafd70c0e7");
    }
}
