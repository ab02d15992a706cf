/*
 * Describes one requested download: URL, token, target path, priority, the message it belongs to,
 * whether it goes through the manager's queue, and the no-network retry count. stamp is the
 * creation time or, when a message is given, the message's send stamp. Two requests are equal when
 * their URLs match, which agrees with the URL keys of the manager's maps.
 */
package com.sankuai.xm.im.download2;

import android.text.TextUtils;

import com.sankuai.xm.im.data.MsgInfo;

public class DownloadRequest {
    public int priority = DownloadConst.DownloadPriority.TYPE_OTHER;

    /**
     * 下载文件的完整url
     */
    public String downloadUrl;

    /**
     * 下载token
     */
    public String downloadToken;

    /**
     * 下载路径
     */
    public String downloadPath;

    /**
     * 消息
     */
    public MsgInfo msgInfo;

    /**
     * 是否需要放到队列当中
     */
    public boolean isAddQueue = true;

    /**
     * 错误重试次数
     */
    public int retries;

    public long stamp;

    public DownloadRequest(int downloadPriority, String url, String downloadToken) {
        this.priority = downloadPriority;
        this.downloadUrl = url;
        this.downloadToken = downloadToken;
        stamp = System.currentTimeMillis();
    }

    /**
     * msgInfo must be non-null, because its sstamp is read.
     */
    public DownloadRequest(int downloadPriority, String url, String downloadToken, MsgInfo msgInfo) {
        this.priority = downloadPriority;
        this.downloadUrl = url;
        this.downloadToken = downloadToken;
        this.msgInfo = msgInfo;
        stamp = msgInfo.sstamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DownloadRequest that = (DownloadRequest)o;
        return TextUtils.equals(downloadUrl, that.downloadUrl);
    }

    @Override
    public int hashCode() {
        // Hashes only the URL, matching equals; a null URL gives 0.
        return downloadUrl != null ? downloadUrl.hashCode() : 0;
    }
}
