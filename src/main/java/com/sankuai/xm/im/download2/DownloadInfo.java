/*
 * Per-download state, kept in DownloadManager's active map under its URL. The status starts at
 * STATUS_START, so a new entry counts toward the concurrency limit at once. isCancel is set by
 * cancelRequest and read back by checkDownloadIsCancel.
 */
package com.sankuai.xm.im.download2;

public class DownloadInfo {
    /// 状态
    public int status = DownloadConst.DownloadStatus.STATUS_START;
    /// 进度
    public int schedule;
    /// 是否需要通知UI进度更新
    public boolean isNeedNotifyProcess;
    /// 下载路径
    public String filePath;
    /// 下载地址
    public String downloadUrl;
    /// 下载token
    public String downloadToken;
    /// 取消status
    public boolean isCancel;
    /// 是否添加到队列里面
    public boolean isAddQueue = true;
}
