/*
 * Counts tasks with every method synchronized on the instance, so concurrent callers read and
 * change one consistent value, and each change logs the new count.
 */
package com.dianping.serviceimpl.location.impl284.geo;

import com.dianping.serviceimpl.location.impl284.util.LocLogUtil;

public class TaskCounter {
    private int mTaskCount = 0;

    public TaskCounter() {

    }
    public synchronized int getTaskCount() {
        return mTaskCount;
    }

    public synchronized void addTask() {
        mTaskCount++;
        LocLogUtil.d("task count: " + mTaskCount);
    }

    public synchronized void removeTask() {
        // There is no floor at zero, so more removals than additions leave a negative count.
        mTaskCount--;
        LocLogUtil.d("task count: " + mTaskCount);
    }

    /**
     * Resets to zero whatever the current count, including a negative one.
     */
    public synchronized void clearTask() {
        mTaskCount = 0;
        LocLogUtil.d("task count: " + mTaskCount);
    }
}
