/*
 * Callbacks a download reports to as a task starts, pauses, progresses, is cancelled or resumed,
 * and succeeds or fails.
 */
package com.dianping.dpdownloader.intf;

public interface DownloadListener {
    void onStart(DownloadTask task);

    void onPause(DownloadTask task, String cause);
    
    void onDoing(DownloadTask task, int progress);
    
    void onCancel(DownloadTask task);

    void onResume(DownloadTask task);

    void onSuccess(DownloadTask task);
    
    void onFailed(DownloadTask task, String cause);
}
