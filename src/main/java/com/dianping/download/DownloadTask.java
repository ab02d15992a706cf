package com.dianping.download;

import java.io.File;

/**
 * A single download. The deleteFile flag of stop decides whether the saved file is removed.
 */
public interface DownloadTask {
    /**
     * 下载链接
     */
    String downloadUrl();

    /**
     * 保存的文件名
     */
    String fileName();

    /**
     * 开始下载
     *
     * @param params
     *            下载附带参数
     */
    void start(String params);

    /**
     * 暂停下载
     */
    void pause();

    /**
     * 恢复下载
     */
    void resume();

    /**
     * 停止下载
     */
    void stop(boolean deleteFile);

    /**
     * 下载的文件
     */
    File downloadFile();
}
