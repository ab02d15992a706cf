/*
 * Callbacks for an asynchronous DownloadTask: progress with read and seek byte counts, then start,
 * finish, failure and cancellation.
 */
package com.dianping.starman.action;

import com.dianping.starman.DownloadTask;

public interface AsyncDownLoanderLisenter {

    void onAsyncTaskProcess(DownloadTask task, long readBytes, long seekBytes);

    void onAsyncTaskStart(DownloadTask task);

    void onAsyncTaskFinish(DownloadTask task);

    void onAsyncTaskFail(DownloadTask task);

    void onAsyncTaskCancel(DownloadTask task);

}
