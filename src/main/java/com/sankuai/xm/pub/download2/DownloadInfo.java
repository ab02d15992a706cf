/*
 * Holds the live state of one started download, kept in DownloadManager's active map keyed by URL;
 * status starts at 1, STATUS_START.
 */
package com.sankuai.xm.pub.download2;

public class DownloadInfo {

    public int status = 1;
    public int schedule = 0;
    public boolean isCancel = false;
    public boolean isNeedNotifyProcess = false;
    public String downloadUrl = null;
    public String filePath = null;
    public boolean isAddQueue = true;
    public String downloadToken;
}
