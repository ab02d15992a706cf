/*
 * Describes one download the manager can queue or start: priority, URL, token, target path, stamp
 * and retry count. Equality and hashCode use only downloadUrl, matching the URL keys in the
 * manager's maps, so two requests for the same URL are equal whatever their other fields.
 */
package com.sankuai.xm.pub.download2;

import android.text.TextUtils;

import com.sankuai.xm.pub.data.PubMsgInfo;

public class DownloadRequest {

    public int priority = DownloadConst.DownloadPriority.TYPE_OTHER;
    /**
     * Defaults to false, so DownloadManager.addRequest starts a new request directly unless the
     * caller sets this to true.
     */
    public boolean isAddQueue = false;
    public String downloadUrl;
    public String downloadToken;
    public String downloadPath;
    public long stamp;
    public int retries;
    public PubMsgInfo msgInfo;

    public DownloadRequest(int priority, String downloadUrl, String downloadToken) {
        super();
        this.priority = priority;
        this.downloadUrl = downloadUrl;
        this.downloadToken = downloadToken;
        // Without a message, the stamp is the creation time in milliseconds.
        this.stamp = System.currentTimeMillis();
    }

    public DownloadRequest(int priority, String downloadUrl, String downloadToken, PubMsgInfo pubMsgInfo) {
        super();
        this.priority = priority;
        this.downloadUrl = downloadUrl;
        this.downloadToken = downloadToken;
        this.msgInfo = pubMsgInfo;
        // pubMsgInfo must be non-null, because its sstamp becomes this request's stamp.
        this.stamp = pubMsgInfo.sstamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadRequest that = (DownloadRequest) o;

        // TextUtils.equals treats two null URLs as equal, which agrees with hashCode returning 0
        // for a null URL.
        return TextUtils.equals(downloadUrl, that.downloadUrl);

    }

    @Override
    public int hashCode() {
        return downloadUrl != null ? downloadUrl.hashCode() : 0;
    }
}
