/*
 * Runs uploads one at a time on a shared single-thread pool: enqueue() wraps the paths and request
 * in an MssUploadTask, submits it and returns the task at once without waiting for the upload.
 */
package com.dianping.imagemanager.utils.uploadfile;

import com.dianping.imagemanager.utils.ThreadHelper;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadExecutor {

    /**
     * Holds at most 128 waiting uploads; once full, DiscardOldestPolicy drops the oldest waiting
     * one to make room for the new one.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(128);

    public ThreadPoolExecutor executor;

    static {
        com.meituan.android.paladin.b.a("5ace53ca2291b108a17dac31dee0eb96");
    }

    public static UploadExecutor getInstance() {
        return UploadExecutor.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final UploadExecutor INSTANCE = new UploadExecutor();
    }

    private UploadExecutor() {
        this.executor = Jarvis.newThreadPoolExecutor("uploader-" + "mssupload", 1, 1, 30L,
            TimeUnit.SECONDS, this.taskQueue,
            new ThreadHelper.ThreadFactoryImpl("uploader-" + "mssupload"),
            new ThreadPoolExecutor.DiscardOldestPolicy());
        // Lets the only thread exit after 30 seconds idle.
        this.executor.allowCoreThreadTimeOut(true);
    }

    public MssUploadTask enqueue(String filePath, String dstPath, UploadRequest request) {
        MssUploadTask task = new MssUploadTask(filePath, dstPath, request);
        executor.submit(task);
        return task;
    }
}
