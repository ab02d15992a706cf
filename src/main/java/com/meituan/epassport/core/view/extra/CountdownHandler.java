/*
 * Runs a one-second countdown on the Android message queue. start resets the remaining count to
 * the total, reports onStart and posts a delayed TICK message. Each handled TICK lowers the count,
 * then either reports onTick and posts the next message, or marks the countdown finished and
 * reports onFinish. The callback and the counters live in this handler, and the ticks run on the
 * thread whose Looper the handler was created on.
 */
package com.meituan.epassport.core.view.extra;

import android.os.Handler;
import android.os.Message;

public class CountdownHandler extends Handler {

    static {
        com.meituan.android.paladin.PaladinResources.register("cd54e8c2e71f1257ad3667e57556a280");
    }

    /**
     * Message code for the delayed messages this handler posts to itself; handleMessage ignores
     * any other code.
     */
    private static final int TICK = 12306;

    private CountdownCallback callback;
    private final long intervalMillis;
    /**
     * Starts true, so isFinished reports no running countdown before the first start.
     */
    private boolean finished = true;
    private long remainingSeconds = 60;
    private long totalSeconds;

    public interface CountdownCallback {
        /**
         * 倒计时启动
         *
         * @param totalSeconds 倒计时总时间（秒）
         */
        void onStart(long totalSeconds);

        /**
         * 倒计时 Tick 事件
         *
         * @param remainingSeconds 剩余时间（秒）
         */
        void onTick(long remainingSeconds);

        /**
         * 倒计时完成
         */
        void onFinish();
    }

    /**
     * The interval is fixed at 1 second and the total at 60 seconds. The callback must be
     * non-null, because start and every tick call it.
     */
    public CountdownHandler(CountdownCallback callback) {
        this.callback = callback;
        this.intervalMillis = 1000;
        this.totalSeconds = 60;
        this.remainingSeconds = totalSeconds;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == TICK) {
            // The count drops before the check. With a total of 60, onTick sees 59 down to 1, and
            // the 60th tick reports onFinish instead of onTick(0).
            remainingSeconds--;
            if (remainingSeconds <= 0) {
                finished = true;
                callback.onFinish();
            } else {
                callback.onTick(remainingSeconds);
                scheduleNextTick();
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void start() {
        finished = false;
        remainingSeconds = totalSeconds;
        callback.onStart(totalSeconds);
        scheduleNextTick();
    }

    /**
     * Posts one TICK after intervalMillis. Each handled tick posts the next one, so the chain
     * stops only when remainingSeconds reaches zero.
     */
    public void scheduleNextTick() {
        sendEmptyMessageDelayed(TICK, intervalMillis);
    }
}
