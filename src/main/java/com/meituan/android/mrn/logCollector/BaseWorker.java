/*
 * Drives a task through two flags: start marks it started then resumes, stop pauses then clears
 * started, and resume only takes effect while started. Every transition method is synchronized and
 * ignores repeated calls, and subclasses react through the onStart/onStop/onPause/onResume hooks.
 * Errors go to a replaceable listener that prints the stack trace by default.
 */
package com.meituan.android.mrn.logCollector;

import android.support.annotation.CallSuper;

public abstract class BaseWorker implements IWorker {

    private boolean mIsWorking = false;
    private boolean mIsStarted = false;
    private OnErrorListener mOnErrorListener = new DefaultOnErrorListener();

    /**
     * 开始任务
     */
    @Override
    @CallSuper
    public synchronized void start() {
        // Repeat calls do nothing; onStart runs before resume so setup is done before onResume
        // sees the task working.
        if (!mIsStarted) {
            mIsStarted = true;
            onStart();
            resume();
        }
    }

    /**
     * 停止任务
     */
    @Override
    @CallSuper
    public synchronized void stop() {
        if (mIsStarted) {
            // A failing pause is reported, not thrown, so started is still cleared and onStop
            // still runs.
            try {
                pause();
            } catch (Throwable e) {
                onError(e);
            }
            mIsStarted = false;
            onStop();
        }
    }

    /**
     * 暂停已经开始的任务
     * 任务不能暂停时调用不会抛出异常
     */
    @Override
    @CallSuper
    public synchronized void pause() {
        if (mIsWorking) {
            mIsWorking = false;
            onPause();
        }
    }

    /**
     * 恢复已经暂停的任务
     * 任务不能继续时调用不会抛出异常
     */
    @Override
    @CallSuper
    public synchronized void resume() {
        // Resuming before start or while already working is ignored.
        if (mIsStarted && !mIsWorking) {
            mIsWorking = true;
            onResume();
        }
    }

    /**
     * 返回任务是否正在工作
     */
    @Override
    @CallSuper
    public boolean isWorking() {
        // True only between a resume and the next pause or stop.
        return mIsStarted && mIsWorking;
    }

    /**
     * 返回任务是否已经启动
     */
    @Override
    @CallSuper
    public boolean isStarted() {
        return mIsStarted;
    }

    @CallSuper
    protected void onStart() {
    }

    @CallSuper
    protected void onStop() {
    }

    @CallSuper
    protected void onPause() {
    }

    @CallSuper
    protected void onResume() {
    }

    @CallSuper
    protected void onError(Throwable e) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(e);
        }
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        // Null is ignored, keeping the current listener (the stack-trace printer by default).
        if (onErrorListener != null) {
            mOnErrorListener = onErrorListener;
        }
    }

    private static class DefaultOnErrorListener implements OnErrorListener {

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }
    }

    public interface OnErrorListener {

        void onError(Throwable e);
    }
}
