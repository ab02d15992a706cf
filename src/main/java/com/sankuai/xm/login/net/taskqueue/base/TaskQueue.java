package com.sankuai.xm.login.net.taskqueue.base;

/**
 * A queue of tasks run one after another on one worker thread: posted now, or after a delay
 * (once or periodically). post and postDelayed give the id cancel takes, or -1 when nothing was
 * queued.
 */
public interface TaskQueue {
    long post(Task task);

    long postDelayed(Task task, long delayMillis, boolean isPeriodic);

    void cancel(long id);

    void stop();
}
