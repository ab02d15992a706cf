package com.sankuai.xm.login.net;

import com.sankuai.xm.login.net.taskqueue.base.Task;

/**
 * The link layer's task queue as its TimeoutManager uses it: it schedules a timer task (the id
 * cancel takes, or -1), and hears the timeout of a link's request when the timer fires.
 */
public interface TaskQueue {
    long schedule(Task task, long delayMillis, boolean isPeriodic);

    void cancel(long id);

    void onTimeout(int linkId, int id);
}
