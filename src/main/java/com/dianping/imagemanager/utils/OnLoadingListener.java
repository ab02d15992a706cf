/*
 * Callbacks for download progress and for pausing or resuming it.
 */
package com.dianping.imagemanager.utils;

/**
 * 图片下载监听
 */
public interface OnLoadingListener {
    void onLoadingProgress(int current, int total);

    void onLoadingPause();

    void onLoadingResume();
}
