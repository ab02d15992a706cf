/*
 * Holds the single task service for print jobs and tracks tasks not yet finished. init(type,
 * threadCount) must run before init() can hand out the instance. submit records the task and
 * announces NEW before the parent class runs it. Status changes drop succeeded tasks and announce
 * FINISH or OTHER to listeners, in list order, before the parent handles them.
 */
package com.dianping.printer;

import com.dianping.resservice.ResService;
import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.BaseResTask;
import com.dianping.resservice.impl.TaskService;

import java.util.ArrayList;
import java.util.List;

public class PrintService extends TaskService<BaseResTask> {
    private static PrintService instance;
    /**
     * A task leaves this list only on SUCCESS, so failed tasks stay here.
     */
    private List<BaseResTask> pendingTasks;//等待打印的任务队列
    private List<PrintListener> listeners;

    static {
        com.meituan.android.paladin.b.a("8f1d84818496381cd9bf3d5d235f95a4");
    }

    private PrintService(ResService.ResServiceType taskType, int threadCount) {
        super(taskType, threadCount);
        pendingTasks = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    /**
     * Later calls keep the first instance and ignore their arguments.
     */
    public static synchronized void init(ResService.ResServiceType taskType, int threadCount) {
        if (instance == null) {
            instance = new PrintService(taskType, threadCount);
        }
    }

    public static PrintService init() {
        if (instance == null) {
            throw new NullPointerException("The service has not been inited!");
        }
        return instance;
    }

    @Override
    public void onStatusChanged(BaseResTask task, ResTask.TaskStatus status) {
        if (status == ResTask.TaskStatus.SUCCESS) {
            pendingTasks.remove(task);
            notifyListeners(TaskChangeType.FINISH);
        } else {
            notifyListeners(TaskChangeType.OTHER);
        }
        super.onStatusChanged(task, status);
    }

    @Override
    public void submit(BaseResTask baseResTask) {
        baseResTask.setService(this);
        // Resubmitting a pending task adds no duplicate entry but still notifies NEW and submits
        // again.
        if (!pendingTasks.contains(baseResTask)) {
            pendingTasks.add(baseResTask);
        }
        notifyListeners(TaskChangeType.NEW);
        super.submit(baseResTask);
    }

    protected void notifyListeners(TaskChangeType changeType) {
        for (PrintListener listener : listeners) {
            listener.onTaskChanged(changeType);
        }
    }


    public enum TaskChangeType {
        NEW,
        FINISH,
        OTHER
    }

    public interface PrintListener {
        public void onTaskChanged(TaskChangeType changeType);
    }
}
