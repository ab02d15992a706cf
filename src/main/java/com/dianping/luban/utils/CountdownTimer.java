/*
 * Runs a countdown through a Handler on the main looper, so onTick and onFinish run on the main
 * thread. start records a deadline from elapsedRealtime and posts a message. Each message either
 * finishes, waits out a remainder shorter than one interval, or calls onTick and posts the next
 * tick. cancel sets a flag and drops pending messages, and start clears that flag, so the timer
 * can be restarted.
 */
package com.dianping.luban.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {

    private final long millisInFuture;

    private final long countDownInterval;

    private long deadline;

    private boolean cancelled = false;

    public CountdownTimer(long millisInFuture, long countDownInterval)
    {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel()
    {
        cancelled = true;
        handler.removeMessages(1);
    }

    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    public final synchronized CountdownTimer start()
    {
        cancelled = false;
        // A zero or negative length calls onFinish right away on the calling thread and posts no
        // message.
        if (this.millisInFuture <= 0L)
        {
            onFinish();
            return this;
        }
        // elapsedRealtime is not affected by wall-clock changes, so the deadline holds if the user
        // changes the clock.
        this.deadline = (SystemClock.elapsedRealtime() + this.millisInFuture);
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }

    private Handler handler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg)
        {
            synchronized (CountdownTimer.this)
            {
                if (cancelled) {
                    return;
                }
                // Checked under the same lock as cancel, so a message already being handled sees a
                // cancel that came before it.
                long remaining = deadline - SystemClock.elapsedRealtime();
                if (remaining <= 0L) {
                    onFinish();
                } else if (remaining < countDownInterval) {
                    // Less than one interval left: no tick, just wait out the remainder, and the
                    // next message finishes.
                    sendMessageDelayed(obtainMessage(1), remaining);
                } else {
                    long delay = SystemClock.elapsedRealtime();
                    onTick(remaining);
                    // delay is the time until the next tick, measured from before onTick ran. With
                    // interval 1000 and an onTick taking 2500 ms, delay is -1500, then -500, then
                    // 500.
                    delay = delay + countDownInterval - SystemClock.elapsedRealtime();
                    // skip ticks that onTick took too long to handle
                    while (delay < 0L) {
                        delay += countDownInterval;
                    }
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }

        }
    };

}
