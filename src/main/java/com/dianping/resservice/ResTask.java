package com.dianping.resservice;

/**
 * TASK
 */

public interface ResTask {
    /**
     * TaskService and TaskQueue treat any reported status as the task finishing.
     */
    enum TaskStatus {
        IDLE, RUNNING, FAIL, SUCCESS,
    }

    interface TaskListener<T extends ResTask> {
        public void onStatusChanged(T task, TaskStatus status);
    }

    void execute();
    void addListener(TaskListener listener);
}
