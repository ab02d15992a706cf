/*
 * Callback for a DownloadTask's state changes. Pause and failure carry a message, and onDoing
 * reports progress.
 */
package com.dianping.download;

public interface DownloadListener {
    public void onStart(DownloadTask task);
    public void onPause(DownloadTask task, String message);
    public void onResume(DownloadTask task);
    public void onSuccess(DownloadTask task);
    public void onCancel(DownloadTask task);
    public void onFailed(DownloadTask task, String message);
    public void onDoing(DownloadTask task, int progress);
}
