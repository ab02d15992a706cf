/*
 * Plain holder for the outcome of one image upload: the local file path, two URLs and a SUCCESS or
 * FAIL status, all as public mutable fields with no checks.
 */
package com.meituan.doraemon.api.upload;

import com.meituan.android.paladin.b;

public class SingleImgUploadResult {
    public String filePath;
    public String watermarkUrl;
    public String successUrl;
    public Status status;

    static {
        b.a("68cff94fc4296f9c6247fd8bd90e5083");
    }

    public enum Status {
        SUCCESS,FAIL
    }
}
