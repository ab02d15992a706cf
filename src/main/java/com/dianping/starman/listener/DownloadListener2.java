/*
 * Callbacks for a download task: start, progress with downloaded and total counts, success,
 * failure and cancel.
 */
package com.dianping.starman.listener;

import com.dianping.starman.DownloadTask;

public interface DownloadListener2 {
	void onStart(DownloadTask task);
	void onProgress(DownloadTask task, long downloaded, long total);
	void onSuccess(DownloadTask task);
	void onFailure(DownloadTask task);
	void onCancel(DownloadTask task);
}
