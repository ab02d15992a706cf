/*
 * Submits a task's file to the starman downloader with a listener that writes into this executor's
 * result object. The listener is UnzipListener when the task asks for unzipping and TaskListener
 * otherwise. Either one receives the same StatusInfo instance, so getResult reflects the download
 * callbacks as they arrive.
 */
package com.dianping.mega.core.executor;

import com.dianping.mega.core.MegaTask;
import com.dianping.mega.listener.TaskListener;
import com.dianping.mega.listener.UnzipListener;
import com.dianping.starman.DownloadTask;
import com.meituan.android.paladin.Paladin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单个任务执行器:
 *
 */
public class DownloadExecutor extends BaseExecutor {

    static {
        Paladin.record("579af7fb4d1c974b5bfd5a32a3f5bf14");
    }

    @Override
    public void execute(MegaTask task) {
        //使用starman下载
        HashMap<String, List<String>> reqHeaderFields = new HashMap<String, List<String>>();
        // Asks the server for the identity encoding, so the body is served without content
        // compression.
        List<String> encodingList = new ArrayList<String>();
        encodingList.add("identity");
        reqHeaderFields.put("Accept-Encoding", encodingList);
        // A null task submits nothing and leaves the result untouched.
        if (task != null) {
            TaskListener l;
            //需要解压的任务使用解压监听器
            if (task.isUnzip()) {
                l = new UnzipListener(task, result);
            } else {
                l = new TaskListener(task, result);
            }

            // Resume support follows task.isResumable(), and setRetryTimes caps retries at four.
            DownloadTask t = new DownloadTask.DownloadBuilder(task.getUrl(), task.getDir())
                    .setForceRestart(false)
                    .setType(DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM)
                    .setTotalSize(-1L)
                    .setFileName(task.getFileName())
                    .setPriority(1)
                    .setRetryTimes(4)
                    .setBreakPoint(task.isResumable())
                    .setTag((Object) "Tag")
                    .addHeaders(reqHeaderFields)
                    .build();

            t.submit(l);
        }
    }

}
