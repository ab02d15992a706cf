package com.dianping.dploader;

public interface DPLoaderCallback {
    int PHASE_GET_INFO = 1;
    int PHASE_DOWNLOAD = 2;
    int PHASE_LOAD_FILE = 3;

    /**
     * 加载成功
     *
     * @param phase 当前阶段
     * @param info  成功描述
     */
    void onLoadSuccess(int phase, String info);

    /**
     * 加载失败
     *
     * @param phase 当前阶段
     * @param err   失败原因
     */
    void onLoadFailed(int phase, String err);

    /**
     * 加载状态
     *
     * @param phase 当前阶段
     * @param tips  当前加载状态描述
     */
    void onLoadStatus(int phase, String tips);

    /**
     * 下载进度
     *
     * @param curLength   当前下载到的位置
     * @param totalLength 下载文件总长度
     */
    void onDownloadProgress(long curLength, long totalLength);
}
