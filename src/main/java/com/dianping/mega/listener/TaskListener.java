/*
 * Bridges starman download callbacks to a MegaTask. Every callback copies the download's result
 * code into the shared StatusInfo and sends a status through the task's handler: 0 on start, 1
 * with progress, 2 on verified success, 3 on failure and 4 on cancel. On success the downloaded
 * path goes into the result message before SecurityChecker runs the task's verifiers.
 */
package com.dianping.mega.listener;

import com.dianping.mega.core.MegaTask;
import com.dianping.mega.core.StatusInfo;
import com.dianping.mega.security.SecurityChecker;
import com.dianping.starman.DownloadTask;
import com.dianping.starman.Starman;
import com.dianping.starman.listener.DownloadListener2;
import com.meituan.android.paladin.Paladin;

public class TaskListener implements DownloadListener2 {
    protected MegaTask request;
    protected StatusInfo result;

    static {
        Paladin.record("f8d3f68ece4367a1ebcfd155e0cfbc96");
    }

    public TaskListener(MegaTask request, StatusInfo result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void onStart(DownloadTask task) {
            result.setCode(task.getResultCode());
            request.getHandler().sendStatus(0);
    }

    @Override
    public void onProgress(DownloadTask task, long curr, long total) {
        result.setCode(task.getResultCode());
        request.getHandler().sendProgress(1, curr, total);
    }

    @Override
    public void onSuccess(DownloadTask task) {
        result.setMessage(task.getFilePath());
        result.setCode(task.getResultCode());
//        1. 校验文件 md5、签名
        if(SecurityChecker.verifyRequest(request,result)){
            request.getHandler().sendStatus(2);
        }else{
            //安全验证失败，等同于下载失败，需要删除
            Starman.getInstance().getBreakPointManager().removeInfo(task.getKey());
            // By now SecurityChecker has replaced the result code with the failing verifier's
            // code, for example -2001 from Md5Verifier, so the handler sees status 3 together with
            // that code.
            request.getHandler().sendStatus(3);
        }
    }

    @Override
    public void onFailure(DownloadTask task) {
        result.setCode(task.getResultCode());
        request.getHandler().sendStatus(3);
    }

    @Override
    public void onCancel(DownloadTask task) {
        result.setCode(task.getResultCode());
        request.getHandler().sendStatus(4);
    }
}
