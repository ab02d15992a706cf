/*
 * Policy for a download queue: how many downloads run at once, whether they auto-start, which
 * requests qualify, and which one runs next.
 */
package com.sankuai.xm.im.download2;

import java.util.List;

public interface IDownloadStrategy {
    int getMaxConcurrentCount();

    boolean isAutoDownload();

    boolean needDownload(DownloadRequest req);

    DownloadRequest getNextDownloadItem(List<DownloadRequest> downloadRequestList);
}
