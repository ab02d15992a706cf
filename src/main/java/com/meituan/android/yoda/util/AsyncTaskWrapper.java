/*
 * Adapts a delayed task for AsyncExecutor's Handler. When the delay ends, it hands the task to the
 * owner's runIfActive, so the task runs only if the pool is still active.
 */
package com.meituan.android.yoda.util;

final class AsyncTaskWrapper implements Runnable {
    private final AsyncExecutor owner;
    private final Runnable task;

    private AsyncTaskWrapper(AsyncExecutor owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    public static Runnable wrap(AsyncExecutor owner, Runnable task) {
        return new AsyncTaskWrapper(owner, task);

    }

    @Override
    public void run() {
        owner.runIfActive(task);
    }
}
