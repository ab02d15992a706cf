package com.meituan.android.common.locate.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A task run again and again, every interval, on one looper (the SDK's FakeMainThread unless
 * given): start() runs it now and then every interval, startAtNextInterval() first after one
 * interval, stop() ends it. Starting a started job changes nothing.
 */
public class TimerJob {

    private final Handler handler;
    private Runnable runnable;
    private long interval = 1000L;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // the next round is set before the task runs, so a task that stops its job ends it
            handler.postDelayed(this, interval);
            if (runnable != null) {
                runnable.run();
            }
        }
    };

    public TimerJob() {
        this(FakeMainThread.getInstance().getLooper());
    }

    public TimerJob(Looper looper) {
        handler = new Handler(looper);
    }

    public TimerJob setRunnable(Runnable runnable) {
        this.runnable = runnable;
        return this;
    }

    public TimerJob setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        handler.post(tick);
    }

    public synchronized void startAtNextInterval() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, interval);
    }

    /** Stops the job and starts it again, its first run one interval from now. */
    public synchronized void resetAndStartAtNextInterval() {
        stop();
        startAtNextInterval();
    }

    public synchronized void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
