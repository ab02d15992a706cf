/*
 * Holds the result of QCloudUploadVideoService.upload; a null fileId means the upload did not
 * succeed.
 */
package com.dianping.base.web.utils;

import com.meituan.android.paladin.b;

public class UploadVideoInfo {
    public String fileId;
    public String videoUrl;
    public String coverUrl;

    static {
        b.a("12844a4bca9c6fb4e35dcaaa7a2f485e");
    }

    public boolean isSuccess() {
        return fileId != null;
    }
}
