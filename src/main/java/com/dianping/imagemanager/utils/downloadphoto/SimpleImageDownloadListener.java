/*
 * Gives empty bodies to the download listener's started, progress, succeeded, failed and canceled
 * callbacks, so it can be passed where a listener is required or subclassed to override only the
 * events a caller needs.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.meituan.android.paladin.b;

/**
 * 空的callback Listener
 */
public class SimpleImageDownloadListener implements ImageDownloadListener {
    static {
        b.a("9b0b77049538e04c5669a9d42efdd4ae");
    }

    @Override
    public void onDownloadSucceed(BaseImageRequest imageRequest, DownloadContent content) {

    }

    @Override
    public void onDownloadFailed(BaseImageRequest imageRequest, DownloadContent content) {

    }

    @Override
    public void onDownloadCanceled(BaseImageRequest imageRequest) {

    }

    @Override
    public void onDownloadStarted(BaseImageRequest imageRequest) {

    }

    @Override
    public void onDownloadProgress(BaseImageRequest imageRequest, int current, int target) {

    }

}
