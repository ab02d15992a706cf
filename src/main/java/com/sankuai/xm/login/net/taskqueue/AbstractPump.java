/*
 * Drives a task queue's processing loop on the calling thread. run binds the queue into a shared
 * PumpState and resets the running flag and code. It then blocks in the subclass's runLoop until
 * that returns, clears the queue and returns the code left in the state. wake forwards to onWake
 * so another thread can cut short an idle wait, and subclasses implement runLoop, idle and onWake
 * against the state.
 */
package com.sankuai.xm.login.net.taskqueue;

import com.sankuai.xm.login.ImLogger;
import com.sankuai.xm.login.net.taskqueue.base.TaskQueue;

public abstract class AbstractPump
{
    protected PumpState state;

    /**
     * Blocks the caller for as long as runLoop runs; a queue that is not an AbstractTaskQueue
     * fails the cast with a ClassCastException.
     */
    public int run(TaskQueue queue)
    {
        ImLogger.logError("AbstractPump::run => pump running.");
        state.setQueue((AbstractTaskQueue)queue);
        state.setRunning(false);
        state.setCode(0);
        runLoop();
        // The code is read before the queue is unbound, so whatever runLoop last passed to setCode
        // is what the caller receives.
        int code = state.getCode();
        state.setQueue(null);
        ImLogger.logError("AbstractPump::run => pump stopped, code is " + code);
        return code;
    }

    public void wake()
    {
        onWake();
    }

    protected abstract void onWake();

    protected abstract void idle(long timeout);

    protected abstract void runLoop();

    public AbstractPump()
    {
        this.state = new PumpState();
    }

    /**
     * Per-run state shared between the loop and other threads; running and code are read and
     * written under the object's monitor, while the queue accessors are unsynchronized.
     */
    public static class PumpState
    {
        private AbstractTaskQueue queue;
        private boolean running;
        private int code;

        protected PumpState()
        {

        }

        public AbstractTaskQueue getQueue()
        {
            return queue;
        }

        public void setQueue(AbstractTaskQueue queue)
        {
            this.queue = queue;
        }

        public synchronized boolean isRunning()
        {
            return running;
        }

        public synchronized void setRunning(boolean running)
        {
            this.running = running;
        }

        public synchronized int getCode()
        {
            return code;
        }

        public synchronized void setCode(int code)
        {
            this.code = code;
        }
    }
}
