/*
 * Maps the reply to initiateMultipartUpload. Its required uploadId is the value later passed as
 * the uploadId query to uploadPart, completeMultipartUpload, listParts and abortMultipartUpload.
 */
package com.meituan.android.mss.model;

import android.support.annotation.Keep;

import com.meituan.android.paladin.b;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "InitiateMultipartUploadResult", strict = false)
@Keep
public class InitiateMultipartUploadResult {
    @Element(name = "Bucket")
    public String bucket;

    @Element(name = "Key")
    public String key;

    @Element(name = "UploadId")
    public String uploadId;

    static {
        b.a("66a5b36af54b033f8695c3e3f1a88542");
    }
}
