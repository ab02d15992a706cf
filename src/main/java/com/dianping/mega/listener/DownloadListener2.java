/*
 * Callback contract for business listeners, with one method per download event, each receiving the
 * MegaTask it concerns.
 */
package com.dianping.mega.listener;

import com.dianping.mega.core.MegaTask;

/**
 * 具体业务监听器
 *
 */
public interface DownloadListener2 {
    void onStart(MegaTask task);

    void onProgress(MegaTask task, long curr, long total);

    void onComplete(MegaTask task);

    void onError(MegaTask task);

    void onCancel(MegaTask task);
    void onPause(MegaTask task);
}
