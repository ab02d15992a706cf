package com.dianping.imagemanager.utils;

/**
 * 下载监听器
 */
public interface LoadingStateListener {


    /**
     * 下载进度更新
     * @param total 图片总大小
     * @param loaded 图片已下载大小
     */
    void onLoadingProgress(int total, int loaded);

    /**
     * 恢复下载
     */
    void onLoadingResume();

    /**
     * 下载暂停
     */
    void onLoadingPause();

}
