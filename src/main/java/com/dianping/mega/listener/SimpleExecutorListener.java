/*
 * Adapts download-engine callbacks for one MegaTask: each callback copies the DownloadTask's
 * status code into the shared MegaResult, then posts an integer code to the task's UI scheduler.
 * On finish it also runs VerifyHelper. A failed check deletes the downloaded file through the
 * breakpoint manager and posts code 4, the same code onTaskFail posts, so the UI sees a verified
 * result or a failure rather than raw completion.
 */
package com.dianping.mega.listener;

import com.dianping.mega.core.MegaResult;
import com.dianping.mega.core.MegaTask;
import com.dianping.mega.security.VerifyHelper;
import com.dianping.starman.DownloadCenter;
import com.dianping.starman.DownloadTask;
import com.dianping.starman.listener.DownloadListener;

/**
 * 提供默认的数据
 * 内置 检验模式
 */
public class SimpleExecutorListener implements DownloadListener {
    static {
        com.meituan.android.paladin.b.a("f8d3f68ece4367a1ebcfd155e0cfbc96");
    }

    protected MegaResult result;

    protected MegaTask megaTask;

    public SimpleExecutorListener(MegaTask task, MegaResult megaResult) {
        this.megaTask = task;
        this.result = megaResult;
    }

    @Override
    public void onTaskStart(DownloadTask downloadTask) {
        result.setStatus(downloadTask.getStatusCode());
        megaTask.getUiScheduler().scheduleRun(0);
    }

    @Override
    public void onTaskProcess(DownloadTask downloadTask, long current, long total) {
        result.setStatus(downloadTask.getStatusCode());
        megaTask.getUiScheduler()
                .scheduleRun(1, current, total);
    }

    @Override
    public void onTaskFinish(DownloadTask downloadTask) {
        result.setFilePath(downloadTask.getAbsolutePath());
        result.setStatus(downloadTask.getStatusCode());
        megaTask.getUiScheduler().scheduleRun(2);
        // Status is set before verifying because VerifyHelper overwrites it with the failing
        // check's code, so on failure the result carries -2001 or -2002 instead of the download
        // status.
        if (VerifyHelper.doVerify(megaTask, result)) {
            megaTask.getUiScheduler().scheduleRun(
                    3);
        } else {
            DownloadCenter.instance()
                    .breakPointManager()
                    .get(downloadTask.getId())
                    .removeFile();
            megaTask.getUiScheduler().scheduleRun(4);
        }
    }

    @Override
    public void onTaskFail(DownloadTask downloadTask) {
        result.setStatus(downloadTask.getStatusCode());
        megaTask.getUiScheduler().scheduleRun(4);
    }

    @Override
    public void onTaskCancel(DownloadTask downloadTask) {
        result.setStatus(downloadTask.getStatusCode());
        megaTask.getUiScheduler().scheduleRun(5);
    }
}
