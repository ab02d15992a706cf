/*
 * Holds the file ID, play URL and cover URL of an uploaded video. Each field is null until it is
 * set.
 */
package com.dianping.base.web.utils;

public class VideoUploadResult {

    public String fileId;
    public String playUrl;
    public String coverUrl;

    static {
        com.meituan.android.paladin.b.a("12844a4bca9c6fb4e35dcaaa7a2f485e");
    }
}
