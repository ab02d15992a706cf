package com.dianping.imagemanager.utils.downloadphoto;

import java.util.ArrayList;

/**
 * <p>
 * 多个下载任务的监听回调
 */
public abstract class MultiImageDownloadListener {

    /**
     * 部分下载完成
     */
    public void onPartialDownloadSucceed(String url, DownloadContent content) {
    }

    /**
     * 部分下载失败
     */
    public void onPartialDownloadFailed(String url) {
    }

    /**
     * 所有的下载都成功时才会回调
     */
    public void onAllDownloadSucceed(ArrayList<DownloadContent> downloadContents) {
    }

    /**
     * 回调方式 当所有的结果都被返回时才会回调
     * 回调时还是有两种可能 要么全部成功，那么回调方法onAllDownloadSucceed
     * 要么部分失败，那么回调方法onDownloadCompletedWithPartialFailed
     */
    public void onDownloadCompletedWithPartialFailed(ArrayList<String> succeedUrls, ArrayList<DownloadContent> downloadContents, ArrayList<String> failedUrls) {

    }

}
