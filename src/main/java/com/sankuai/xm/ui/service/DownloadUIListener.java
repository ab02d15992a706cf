package com.sankuai.xm.ui.service;

/**
 * 下载结果监听器，用户实现更新进度的操作
 */
public interface DownloadUIListener {
    /**
     * 任务完成
     *
     * @param result 下载结果
     */
    void onDownloadFinish(int result, String resId, String path);

    /**
     * 任务完成进度更新
     *
     * @param taskid     任务
     * @param finishRate 完成进度
     */
    void onDownloadProgress(String taskid, int finishRate);
}
