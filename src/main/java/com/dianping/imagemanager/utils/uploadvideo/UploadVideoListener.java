/*
 * Callbacks for a video upload: success with id and URLs, failure with code and message, and byte
 * progress.
 */
package com.dianping.imagemanager.utils.uploadvideo;

/**
 * 视频上传监听器
 */

public interface UploadVideoListener {

    void onUploadSucceed(String fileID, String coverUrl, String playUrl);

    void onUploadFailed(int errorCode, String errorMessage);

    void onUploadProgress(long totalSize, long uploadedSize);

}
