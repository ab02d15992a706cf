/*
 * Base for tasks that keep a status and report each change to listeners on the main thread.
 * setStatus stores the status and posts a message to a main-looper Handler, which then calls
 * onStatusChanged on every registered listener. Listeners are added once each, so a service and a
 * queue can both register on one task.
 */
package com.dianping.resservice.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.resservice.ResService;
import com.dianping.resservice.ResTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象res task 类，状态变化在主线程通知监听者
 */

public abstract class BaseResTask implements ResTask{
    private List<TaskListener> listeners;

    protected boolean cancelled = false;
    protected ResService service;
    protected TaskStatus status;

    @Override
    public void addListener(TaskListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    protected BaseResTask() {
        this.listeners = new ArrayList<>();
        status = TaskStatus.IDLE;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
        // Listeners read the status field when the message is handled, not when it was sent.
        mainHandler.sendEmptyMessage(taskStatus);
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            for (TaskListener listener : listeners) {
                listener.onStatusChanged(BaseResTask.this, status);
            }
        }
    };


    private final static int taskStatus = 1;

    public void setService(ResService service) {
        this.service = service;
    }
}
