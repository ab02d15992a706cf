/*
 * Callbacks reporting a single request's start, byte progress, success, failure and cancellation,
 * each passed the request it concerns.
 */
package com.dianping.imagemanager.utils.downloadphoto;

public interface DownloadListener2 {
    void onDownloadStarted(BaseImageRequest request);

    void onDownloadProgress(BaseImageRequest request, int loaded, int total);

    void onDownloadSucceed(BaseImageRequest request, ImageResult result);

    void onDownloadFailed(BaseImageRequest request, ImageResult result);

    void onDownloadCanceled(BaseImageRequest request);
}
