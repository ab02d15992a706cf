/*
 * Callbacks for one image request: start, progress as current of total, success or failure with
 * its DownloadContent, and cancellation.
 */
package com.dianping.imagemanager.utils.downloadphoto;

/**
 * 图片下载回调
 */
public interface ImageDownloadListener {
    void onDownloadStarted(BaseImageRequest request);

    void onDownloadProgress(BaseImageRequest request, int current, int total);

    void onDownloadSucceed(BaseImageRequest request, DownloadContent content);

    void onDownloadFailed(BaseImageRequest request, DownloadContent content);

    void onDownloadCanceled(BaseImageRequest request);

}
