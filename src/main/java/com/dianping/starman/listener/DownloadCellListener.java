/*
 * Callback contract for the lifecycle of one DownloadCell: start, cancel, finish, failure, and
 * progress reported as current and total amounts.
 */
package com.dianping.starman.listener;

import com.dianping.starman.DownloadCell;

/**
 * Description : DownloadCellListener
 */
public interface DownloadCellListener {
    void onCellStart(DownloadCell cell);

    void onCellCancel(DownloadCell cell);

    void onCellFinish(DownloadCell cell);

    void onCellFail(DownloadCell cell);

    void onCellProcess(DownloadCell cell, long current, long total);
}
