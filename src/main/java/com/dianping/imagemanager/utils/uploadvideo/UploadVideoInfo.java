/*
 * Holds one video upload's file id, play URL and cover URL; success means a file id was set.
 */
package com.dianping.imagemanager.utils.uploadvideo;

/**
 * 主要用于视频上传的结果的存储。
 */
public class UploadVideoInfo {

    public String fileId;

    public String videoUrl;

    public String coverUrl;

    /**
     * 判断上传是否成功
     */
    public boolean isSuccess() {
        return fileId != null;
    }

}
