/*
 * Lets DownloadManager vary, by network type, which requests it admits, which one starts next and
 * how many may run at once.
 */
package com.sankuai.xm.pub.download2;

import java.util.List;

public interface IDownloadStrategy {

    int getMaxConcurrentCount();

    DownloadRequest getNextDownloadItem(List<DownloadRequest> items);

    boolean isAutoDownload();

    boolean needDownload(DownloadRequest request);
}
