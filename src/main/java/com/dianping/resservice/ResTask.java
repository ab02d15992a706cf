package com.dianping.resservice;

/**
 * TASK
 */

public interface ResTask {
    /**
     * TaskService treats any reported status as the task finishing; TaskQueue any but RUNNING.
     */
    enum TaskStatus {
        IDLE, RUNNING, FAIL, SUCCESS,
    }

    /**
     * Hears a task: tasks report each status change (onStatusChanged) or only their end
     * (taskFinish); a listener takes the one its tasks report.
     */
    interface TaskListener<T extends ResTask> {
        default void onStatusChanged(T task, TaskStatus status) {
        }

        default void taskFinish(T task, TaskStatus status) {
        }
    }

    void execute();

    // A task implements one of addListener and addTaskExeListener; each reaches the other.

    default void addListener(TaskListener listener) {
        addTaskExeListener(listener);
    }

    default void addTaskExeListener(TaskListener listener) {
        addListener(listener);
    }

    default void cancel() {
    }
}