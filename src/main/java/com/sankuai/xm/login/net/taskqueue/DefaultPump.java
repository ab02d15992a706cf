package com.sankuai.xm.login.net.taskqueue;

/**
 * The pump of DefaultTaskQueue: on its worker thread it runs the posted tasks, then the due
 * scheduled ones, then sleeps until the next one is due or a post wakes it.
 */
public class DefaultPump extends AbstractPump {
    private final WakeupLock wakeupLock = new WakeupLock();

    @Override
    protected void onWake() {
        wakeupLock.signal();
    }

    @Override
    protected void idle(long timeout) {
        wakeupLock.await(timeout);
    }

    @Override
    protected void runLoop() {
        state.setRunning(true);
        while (state.isRunning()) {
            AbstractTaskQueue queue = state.getQueue();
            queue.drainPending();
            idle(queue.processScheduled());
        }
    }
}
