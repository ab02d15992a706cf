/*
 * Receives the outcome of a video upload: success with its file ID and URLs, failure with a code,
 * or progress.
 */
package com.dianping.base.web.utils;

/**
 * 上传的回调
 */
public interface UploadCallback {
    void onSuccess(String fileId, String coverUrl, String videoUrl);

    void onFailed(int errCode, String errMsg);

    void onProgress(long totalSize, long currentSize);
}
