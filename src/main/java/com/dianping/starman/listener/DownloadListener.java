/*
 * Callback contract for the lifecycle of a whole DownloadTask: start, cancel, finish, failure, and
 * progress reported as current and total amounts.
 */
package com.dianping.starman.listener;

import com.dianping.starman.DownloadTask;

/**
 * Description : DownloadListener
 */
public interface DownloadListener {
    void onTaskStart(DownloadTask task);

    void onTaskCancel(DownloadTask task);

    void onTaskFinish(DownloadTask task);

    void onTaskFail(DownloadTask task);

    void onTaskProcess(DownloadTask task, long current, long total);
}
