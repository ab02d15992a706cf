/*
 * Sends each submitted task either to one TaskQueue, which runs tasks in turn, or to a fixed
 * thread pool, which runs them concurrently; the constructor's type picks which and creates only
 * that one. submit registers the service as the task's listener, records the task in a list, then
 * hands it on. The task leaves the list on its first reported status.
 */
package com.dianping.resservice.impl;

import com.dianping.resservice.ResService;
import com.dianping.resservice.ResTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * service 实现
 */
public class TaskService<T extends ResTask> implements ResService<T>, ResTask.TaskListener<T> {

    static {
        com.meituan.android.paladin.b.a("3a9391c6889bdd166b9e2fa2592c1755");
    }

    private List<T> tasks;
    private TaskQueue<T> syncQueue;
    private ExecutorService executor;
    private ResService.ResServiceType type;
    private int poolSize;

    /**
     * 支持两种策略，1，同步执行 2，异步池并发执行
     * @param resServiceType service 类型
     * @param poolSize poolSize
     */
    protected TaskService(ResServiceType resServiceType, int poolSize) {
        // type must not be null, since init switches on it and a null switch throws
        // NullPointerException.
        this.type = resServiceType;
        this.poolSize = poolSize;
        init();
    }

    private void init() {
        this.tasks = new ArrayList<>();
        switch (type) {
            case SINGLE_SYNC:
                syncQueue = new TaskQueue<>();
                break;
            case MULTI_ASYNC:
                // poolSize must be at least one, or newFixedThreadPool throws
                // IllegalArgumentException; with poolSize 3, at most three tasks run at once and
                // the rest wait in the pool's queue.
                executor = Executors.newFixedThreadPool(poolSize);
                break;
            default:
                break;
        }
    }

    public void submit(T task) {
        if (task == null) {
            return;
        }
        task.addListener(this);
        addTask(task);
        switch (type) {
            case SINGLE_SYNC:
                runSync(task);
                break;
            case MULTI_ASYNC:
                runAsync(task);
                break;
            default:
                break;
        }
    }

    private void runAsync(final T task) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }

    private void runSync(final T task) {
        task.addListener(this);
        syncQueue.enqueue(task);
    }

    @Override
    public void onStatusChanged(T task, ResTask.TaskStatus status) {
        removeTask(task);
    }

    private synchronized void addTask(T task) {
        tasks.add(task);
    }

    private synchronized void removeTask(T task) {
        tasks.remove(task);
    }
}
