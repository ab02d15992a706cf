/*
 * Runnable base for the login tasks that stamps the creation time on construction and the start
 * time when run() is called, and carries a cancel flag.
 */
package com.sankuai.xm.login.task;

import java.util.Calendar;

/**
 * 异步任务基类,增加了统计功能
 */
public class BaseTask implements Runnable {
    /**
     * 任务名
     */
    private String mName = null;

    /**
     * 任务创建时间
     */
    private long mStampNew = 0;

    /**
     * 任务开始时间
     */
    private long mStampRun = 0;

    /**
     * 任务是否被取消了
     */
    private boolean mCanneled = false;

    /**
     * constructor
     *
     * @param name 任务名
     */
    public BaseTask(String name) {
        mName = name;
        mStampNew = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void run() {
        // Subclasses must call super.run() for this start stamp to be recorded; both stamps are
        // wall-clock milliseconds from Calendar.
        mStampRun = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 接口:取消任务
     */
    public void cannel() {
        // Setting the flag does not stop a task that is already running; only code that checks
        // isCanneled() reacts to it.
        mCanneled = true;
    }

    /**
     * 接口:任务是否已经被取消了
     *
     * @return 是否已取消
     */
    public boolean isCanneled() {
        return mCanneled;
    }
}
