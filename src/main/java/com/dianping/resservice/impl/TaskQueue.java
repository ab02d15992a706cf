/*
 * Runs queued tasks one at a time on its own HandlerThread. enqueue appends under the lock and
 * posts a message, and the thread's handler calls dispatchNext. dispatchNext takes the head only
 * when no task is current, registers itself as the task's listener and executes the task. When the
 * task reports a status other than RUNNING, the slot clears and another dispatch is posted.
 */
package com.dianping.resservice.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dianping.resservice.ResTask;

import java.util.LinkedList;

/**
 * 任务队列，在独立线程上依次执行任务
 */
public class TaskQueue<T extends ResTask> implements ResTask.TaskListener<T> {

    static {
        com.meituan.android.paladin.b.a("6a230f7b7ba04ed014c5fdf46065a5ab");
    }

    private LinkedList<T> queue;
    private T current = null;
    private Handler handler;
    private Object lock = new Object();
    private HandlerThread thread;

    public TaskQueue() {
        this.queue = new LinkedList<>();
        thread = new HandlerThread("ResService" + System.currentTimeMillis());
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatchNext();
            }
        };
    }

    protected void dispatchNext() {
        synchronized (lock) {
            if (queue.size() == 0) {
                return;
            }
            // A task still in flight blocks dispatch; the later onStatusChanged posts again, so
            // waiting tasks stay queued and are not dropped.
            if (current != null) {
                return;
            }
            current = queue.remove(0);
        }
        current.addListener(this);
        current.execute();
    }

    public void enqueue(T task) {
        synchronized (lock) {
            queue.add(task);
        }
        scheduleDispatch();
    }

    public void scheduleDispatch() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onStatusChanged(T task, ResTask.TaskStatus status) {
        // Any status change other than RUNNING frees the slot and lets the next task start.
        if (status == ResTask.TaskStatus.RUNNING) {
            return;
        }
        current = null;
        scheduleDispatch();
    }
}
