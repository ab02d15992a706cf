package com.tencent.qcloud.ugc;

/**
 * Stand-in for the Tencent cloud video-upload SDK (vendor SDK, absent here): told how an upload
 * goes.
 */
public interface TVCUploadListener {
    void onSucess(String fileId, String playUrl, String coverUrl);

    void onFailed(int errCode, String errMsg);

    void onProgress(long currentSize, long totalSize);
}
