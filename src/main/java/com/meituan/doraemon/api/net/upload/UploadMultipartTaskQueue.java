/*
 * Runs multipart upload tasks at most two at a time, collects each finished Part into one
 * CompleteMultipartUpload, and reports to the listener. Callers add tasks, set the listener and
 * call startTask; each started task receives this queue in uploadMultipart. completeTask records a
 * finished part and either refills the free slot or, once nothing is running or waiting, hands the
 * collected parts to onSuccess. abortTask drops the waiting tasks and reports the first error
 * only.
 */
package com.meituan.doraemon.api.net.upload;

import android.support.annotation.UiThread;

import com.meituan.android.mss.model.CompleteMultipartUpload;
import com.meituan.android.mss.model.Part;
import com.meituan.android.paladin.b;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadMultipartTaskQueue {
    /**
     * Cap on tasks started but not yet completed; startTask stops launching once the running count
     * reaches it.
     */
    private static final int TASK_EXECUTING_MAX_SIZE = 2;

    private AtomicInteger mCurrentRunningTaskCount = new AtomicInteger(0); //当前正在执行的任务数
    private AtomicBoolean mHasAbortUpload = new AtomicBoolean(false); //任务是否取消
    /**
     * Parts are added in the order tasks complete, which need not match the order they were
     * queued.
     */
    private final CompleteMultipartUpload mCompleteMultipartUpload = new CompleteMultipartUpload();
    private ConcurrentLinkedQueue<UploadMultipartTask> mTaskList = new ConcurrentLinkedQueue<>(); //存放待执行的任务
    private UploadMultipartListener mListener;

    static {
        b.a("1ce9745355a90e2b0a3c50fc9625946b");
    }

    /**
     * Each call builds a new queue, so every upload gets its own running count, parts list and
     * abort flag.
     */
    public static UploadMultipartTaskQueue getInstance() {
        return new UploadMultipartTaskQueue();
    }

    public void setListener(UploadMultipartListener listener) {
        this.mListener = listener;
    }

    public void addTask(UploadMultipartTask task) {
        if (task != null) {
            mTaskList.add(task);
        }
    }

    public void startTask() {
        // With five queued tasks, the first call starts two and leaves three waiting; each later
        // completeTask starts one more until the queue drains.
        while (!mTaskList.isEmpty() && mCurrentRunningTaskCount.get() < TASK_EXECUTING_MAX_SIZE) {
            UploadMultipartTask uploadMultipartTask = mTaskList.poll();
            if (uploadMultipartTask != null) {
                uploadMultipartTask.uploadMultipart(UploadMultipartTaskQueue.this);
                mCurrentRunningTaskCount.incrementAndGet();
            }
        }
    }

    @UiThread
    public void completeTask(Part part) {
        mCompleteMultipartUpload.parts.add(part);
        mCurrentRunningTaskCount.decrementAndGet(); //当前正在运行的任务数-1
        // Both conditions are needed: a zero count with tasks still queued means more parts must
        // start, and an empty queue with tasks still running means their parts are not in yet.
        if (mCurrentRunningTaskCount.get() == 0 && mTaskList.isEmpty()) {
            if (mListener != null) {
                mListener.onSuccess(mCompleteMultipartUpload);
            }
        } else {
            // The finished task freed a slot, so startTask pulls the next waiting task if there is
            // one.
            startTask();
        }
    }

    /**
     * Only the first call reaches the listener; clearing the queue keeps startTask from launching
     * further tasks, while tasks already started are not touched here.
     */
    public void abortTask(com.meituan.android.mss.net.error.ErrorResult errorResult) {
        if (!mHasAbortUpload.get()) {
            mTaskList.clear();
            if (mListener != null) {
                mListener.onFailure(errorResult);
            }
            mHasAbortUpload.set(true);
        }
    }

    public interface UploadMultipartListener {
        void onSuccess(CompleteMultipartUpload completeMultipartUpload);

        void onFailure(com.meituan.android.mss.net.error.ErrorResult errorResult);
    }
}
