/*
 * Receives QCloudUploadVideoService results: success with IDs and URLs, failure with a code, and
 * progress.
 */
package com.dianping.base.web.utils;

public interface UploadVideoListener {
    void onUploadSucceed(String fileId, String coverUrl, String videoUrl);
    void onUploadFailed(int errCode, String errMsg);
    void onUploadProgress(long totalSize, long currentSize);
}
