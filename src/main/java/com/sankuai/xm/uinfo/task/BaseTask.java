/*
 * Runnable base for worker tasks that records its creation time and, only when its own run
 * executes, its run time in milliseconds, and holds a cancel flag.
 */
package com.sankuai.xm.uinfo.task;

import java.util.Calendar;

public class BaseTask implements Runnable {
    private String mName = null;
    private long mStampNew = 0;
    private long mStampRun = 0;
    private boolean mCanneled = false;

    public BaseTask(String name) {
        this.mName = name;
        Calendar cale = Calendar.getInstance();
        mStampNew = cale.getTimeInMillis();
    }

    @Override
    public void run() {
        Calendar cale = Calendar.getInstance();
        mStampRun = cale.getTimeInMillis();
    }

    public void cannel() {
        this.mCanneled = true;
    }

    public boolean isCanneled() {
        return mCanneled;
    }
}
