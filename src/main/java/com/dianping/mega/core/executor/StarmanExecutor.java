/*
 * Downloads a task's URL into its directory through a starman DownloadTask. The listener is chosen
 * by whether the task needs unzipping, and both kinds receive this executor's result, so the
 * values they write are what getResult later returns. Breakpoint support, Wi-Fi requirement and
 * file name come from the task; the other download settings are fixed.
 */
package com.dianping.mega.core.executor;

import com.dianping.mega.core.MegaTask;
import com.dianping.mega.listener.SimpleExecutorListener;
import com.dianping.mega.listener.UnzipExecutorListener;
import com.dianping.starman.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StarmanExecutor extends ResultInitExecutor{

    @Override
    public void execute(MegaTask task) {
        HashMap<String, List<String>> heads = new HashMap<>();
        List<String> acceptEncoding = new ArrayList<>();
        // Accept-Encoding identity asks the server not to apply content coding such as gzip to the
        // response body.
        acceptEncoding.add("identity");
        heads.put("Accept-Encoding", acceptEncoding);

        // A null task starts nothing and leaves the result as constructed.
        if (task != null) {
            SimpleExecutorListener executorListener = task.needUnZip() ? new UnzipExecutorListener(task, result) : new SimpleExecutorListener(task, result);
            // Callbacks are not auto-posted to the UI thread, progress is reported every 100 units
            // of the interval setting, and a failed download is retried up to 4 times.
            DownloadTask downloadTask = new DownloadTask.Builder(task.getUrl(), task.getDir())
                    .setAutoCallbackToUIThread(false)
                    .setDownloadType(DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM)
                    .setExpireTime(-1L)
                    .setFilename(task.getFileName())
                    .setIntervalCallbackProcess(100)
                    .setOpenIntervalCallbackProcess(true)
                    .setPriority(1)
                    .setRestoreDownload(false)
                    .setRetry(4)
                    .setSupportBreakPoint(task.isSupportBreakPoint())
                    .setTag("Tag")
                    .setWifiMust(task.isMustWifi())
                    .addtHeaderMapFields(heads).build();
            downloadTask.exec(executorListener);
        }
    }
}
