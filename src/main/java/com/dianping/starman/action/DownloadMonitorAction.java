/*
 * Reporting hooks for a download task's success or failure (URL, code, interval, size, optional
 * throwable) and for dispatcher queue and thread counts.
 */
package com.dianping.starman.action;

public interface DownloadMonitorAction {

    void printfDownloadTaskSuccess(String url, int code, int interval, long downloadSize, Throwable throwable);

    void printfDownloadTaskFail(String url, int code, int interval, long downloadSize, Throwable throwable);

    void printfDownloadDispatcherStatus(String tag, int readyQueue, int syncQueue, int runningQueue, int activityThread, int threadFlag);

}
