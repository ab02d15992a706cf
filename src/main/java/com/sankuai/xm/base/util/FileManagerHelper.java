/*
 * Schedules one-off size cleanups of cache folders on a single background thread owned by a lazily
 * created singleton. addRemoveFileTask posts a RemoveOldFilesTask for a path after a fixed delay,
 * and the path map keeps the same path from being scheduled twice. releaseInstance quits that
 * thread and drops the instance.
 */
package com.sankuai.xm.base.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class FileManagerHelper {
    private static volatile FileManagerHelper mInstance = null;

    private Handler mHandler;

    /**
     * 15 minutes in milliseconds (900000).
     */
    public static final long CLEAN_DELAY_TIME = 15 * 60 * 1000;

    /**
     * 60 MiB (62914560 bytes), the size each scheduled folder is trimmed toward.
     */
    public static final long MAX_CACHE_SIZE_DEFAULT = 60 * 1024 * 1024;

    private ConcurrentHashMap<String, RemoveOldFilesTask> taskList = new ConcurrentHashMap<String, RemoveOldFilesTask>();

    private FileManagerHelper() {
        //创建HandlerThread并启动(创建线程的异步Handler)
        HandlerThread handlerThread = new HandlerThread("OldFilesDeleteThread");
        handlerThread.start();
        //获取HandlerThread的Looper用于创建异步Handler
        Looper mLooper = handlerThread.getLooper();
        mHandler = new Handler(mLooper);

    }

    public static FileManagerHelper getInstance() {
        if (mInstance == null) {
            synchronized (FileManagerHelper.class) {
                if (mInstance == null) {
                    mInstance = new FileManagerHelper();
                }
            }
        }
        return mInstance;
    }

    public void addRemoveFileTask(String path) {
        // Entries leave the map only through release, so a path is scheduled at most once per
        // instance, even after its task has run.
        if (TextUtils.isEmpty(path) || taskList.containsKey(path)) {
            return;
        }
        RemoveOldFilesTask task = new RemoveOldFilesTask(MAX_CACHE_SIZE_DEFAULT, path);
        taskList.put(path, task);
        mHandler.postDelayed(task, CLEAN_DELAY_TIME);
    }

    //释放实例
    public static void releaseInstance() {
        mInstance.release();
        mInstance = null;
    }

    private void release() {
        if (taskList != null) {
            taskList.clear();
        }

        if (mHandler != null) {
            Looper looper = mHandler.getLooper();
            // Quitting the looper drops delayed tasks that have not run yet; the loop then waits
            // up to 100 × 20 ms = 2 s for the thread to end.
            looper.quit();
            for (int i = 0; i < 100; i++) {
                if (looper.getThread().isAlive()) {
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                    }
                } else {
                    break;//looper已经退出成功
                }
            }
        }
        mHandler = null;
    }

}
