package com.tencent.qcloud.ugc.impl;

import java.io.File;

/**
 * Stand-in for the Tencent cloud video-upload SDK (vendor SDK, absent here): the video file and
 * its cover image to upload, with their types.
 */
public class TVCUploadInfo {
    private final String fileType;
    private final String filePath;
    private final String coverImgType;
    private final String coverPath;

    public TVCUploadInfo(String fileType, String filePath, String coverImgType, String coverPath) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.coverImgType = coverImgType;
        this.coverPath = coverPath;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return filePath == null ? 0 : new File(filePath).length();
    }

    public String getCoverImgType() {
        return coverImgType;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
