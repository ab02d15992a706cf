/*
 * Checks network connectivity on a task scheduled through TaskScheduler and reports each result to
 * a ProbeCallback, along with whether ten checks have run. Once the network is connected or that
 * limit is reached, the task cancels itself. start and stop are synchronized on the instance and
 * share taskId, where -1 means no task is scheduled. stop also resets the check counter, so a
 * later start counts from zero again.
 */
package com.sankuai.xm.login.manager.connect;

import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;
import com.sankuai.xm.login.net.TaskScheduler;
import com.sankuai.xm.login.net.taskqueue.base.Task;

public class ConnectionProbe {
    private ProbeCallback listener;
    private volatile long taskId;
    private volatile int retryCount;

    static {
        com.meituan.android.paladin.b.a("03a073bcec041dd2485bc92b8245a0c5");
    }

    public ConnectionProbe(ProbeCallback callback) {
        listener = callback;
        taskId = -1;
        retryCount = 0;
    }

    public synchronized boolean start(final int type) {
        // When a task is already scheduled, this returns true and adds no second task, even if
        // type differs.
        if (taskId != -1) {
            return true;
        }
        taskId = TaskScheduler.getInstance().schedule(new Task() {
            @Override
            public void execute() {
                ConnectionProbe.this.retryCount++;
                boolean connected = PlatformHelperWrapper.getInstance().isNetworkConnected();
                // This becomes true on the tenth run, when retryCount reaches 10.
                boolean reachedLimit = ConnectionProbe.this.retryCount >= 10;
                listener.onResult(type, connected, reachedLimit);
                if (connected || reachedLimit) {
                    ConnectionProbe.this.stop();
                }
            }
        }, 500, true);
        return taskId != -1;
    }

    public synchronized void stop() {
        if (taskId != -1) {
            TaskScheduler.getInstance().cancel(taskId);
            taskId = -1;
            retryCount = 0;
        }
    }

    public interface ProbeCallback{
        void onResult(int detectType, boolean connected, boolean reachedLimit);
    }
}
