package com.dianping.resservice;

/**
 * Res服务，有两种： 1，单队列同步依次执行，2，线程池异步并发执行
 * @param <T> taskType
 */

public interface ResService<T extends ResTask> {
    /**
     * SINGLE_SYNC runs tasks one by one; MULTI_ASYNC runs them on a fixed pool.
     */
    enum ResServiceType {
        SINGLE_SYNC,
        MULTI_ASYNC,
    }

    // A service implements one of submit and submitTask; each reaches the other.

    default void submit(T task) {
        submitTask(task);
    }

    default void submitTask(T task) {
        submit(task);
    }

    default void submitTasks(java.util.List<T> tasks) {
        if (tasks != null) {
            for (T task : tasks) {
                submitTask(task);
            }
        }
    }

    default ResServiceType getType() {
        return ResServiceType.MULTI_ASYNC;
    }

    default java.util.List<T> getAllTask() {
        return new java.util.ArrayList<T>();
    }

    default void clearAllTask() {
    }
}
