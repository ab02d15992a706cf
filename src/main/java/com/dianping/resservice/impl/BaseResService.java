/*
 * Runs resource tasks in one of two modes chosen at construction: SINGLE_SYNC hands them to a
 * queue that runs one at a time, and MULTI_ASYNC runs them on a fixed pool of taskNum threads.
 * submitTask registers the service as the task's listener, records the task in taskList and
 * dispatches it. When the task reports finishing, taskFinish removes it from the list. Any other
 * type records tasks but never runs them.
 */
package com.dianping.resservice.impl;

import com.dianping.resservice.ResService;
import com.dianping.resservice.ResTask;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseResService<T extends ResTask> implements ResService<T>,
        ResTask.TaskListener<T> {

    private List<T> taskList;
    private ResServiceType type;
    private int taskNum;

    // 线程池
    private ExecutorService serviceThreadPool;

    // 队列
    private SingleSyncTaskQueue<T> singleSyncTaskQueue;

    static {
        b.a("3a9391c6889bdd166b9e2fa2592c1755");
    }

    protected BaseResService(ResServiceType t, int taskNum) {
        this.type = t;
        this.taskNum = taskNum;
        init();
    }

    private void init() {
        taskList = new ArrayList<T>();
        switch (type) {
            case SINGLE_SYNC:
                singleSyncTaskQueue = new SingleSyncTaskQueue<T>();
                break;
            case MULTI_ASYNC:
                // Executors.newFixedThreadPool throws IllegalArgumentException when taskNum is
                // zero or negative, so MULTI_ASYNC needs a taskNum of at least 1.
                serviceThreadPool = Executors.newFixedThreadPool(taskNum);
                break;
            default:
                break;
        }
    }

    @Override
    public ResServiceType getType() {
        return type;
    }

    @Override
    public List<T> getAllTask() {
        // Returns the live list, not a copy; each entry stays until its task finishes.
        return taskList;
    }

    @Override
    public void submitTask(T task) {
        if (task == null) {
            return;
        }
        task.addTaskExeListener(this);
        addTaskToList(task);

        switch (type) {
            case SINGLE_SYNC:
                submitSyncTask(task);
                break;
            case MULTI_ASYNC:
                submitAsyncTask(task);
                break;
            default:
                break;
        }
    }

    @Override
    public void submitTasks(List<T> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        for (T c : tasks) {
            submitTask(c);
        }
    }

    private void submitAsyncTask(final T resTask) {
        serviceThreadPool.execute(new Runnable() {
            public void run() {
                resTask.execute();
            }
        });
    }

    private void submitSyncTask(T task) {
        // Registers the listener a second time; AbstractResTask ignores duplicates, so this adds
        // no second callback there.
        task.addTaskExeListener(this);
        singleSyncTaskQueue.addTaskToQueue(task);
    }

    public void taskFinish(T task, ResTask.TaskStatus status) {
        removeTaskFromList(task);
    }

    private synchronized void addTaskToList(T task) {
        taskList.add(task);
    }

    private synchronized void removeTaskFromList(T task) {
        taskList.remove(task);
    }

    @Override
    public void clearAllTask() {
        switch (type) {
            case SINGLE_SYNC:
                singleSyncTaskQueue.clearAllTask();
                break;
            // Only the queued mode can be cleared: async tasks already handed to the pool keep
            // running, and taskList is left unchanged in both modes.
            case MULTI_ASYNC:
                break;
            default:
                break;
        }

    }

}
