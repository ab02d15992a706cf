/*
 * Counts down by posting one delayed message per interval to this handler. startTicker resets
 * remain to total, reports onBefore and schedules the first message. Each message then decrements
 * remain and either reports onNext and schedules the next message, or, at zero, marks the ticker
 * stopped and reports onComplete.
 */
package com.meituan.epassport.core.view.extra;

import android.os.Handler;
import android.os.Message;

import com.meituan.android.paladin.b;

/**
 * 简介：自定义handler，用来处理倒计时
 */

public class TickerHandler extends Handler {

    static {
        b.a("cd54e8c2e71f1257ad3667e57556a280");
    }

    /**
     * 执行间隔，默认一秒
     */
    private final long interval;

    /**
     * Message的唯一标记
     */
    private static final int MSG_TIMER_ID = 12306;

    /**
     * 是否需要停止倒计时
     */
    private boolean stopped = true;

    /**
     * 剩余的时间
     */
    private long remain = 60;

    /**
     * 总共倒计时的时间
     */
    private long total;

    /**
     * 倒计时回调函数——处理剩余时间
     */
    private TickerHandlerListener listener;

    public interface TickerHandlerListener {
        void onBefore(long remain);

        void onNext(long time);

        void onComplete();
    }

    /**
     * 构造函数
     */
    public TickerHandler(TickerHandlerListener listener) {
        this.listener = listener;

        this.interval = 1000L;
        total = 60;
        remain = total;
    }

    /**
     * 构造函数
     */
    public TickerHandler(TickerHandlerListener listener, long interval, long total) {
        this.listener = listener;

        this.interval = interval;
        this.total = total;
        remain = total;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the fixed timer id is handled; other messages sent to this handler are ignored.
        if (msg.what == MSG_TIMER_ID) {

            // With total 3, the messages leave remain at 2 and 1, each reported through onNext,
            // then at 0, which triggers onComplete. onNext never reports zero.
            remain -= 1;

            if (remain <= 0) {
                stopped = true;
                listener.onComplete();
            } else {
                //现在开始倒计时
                listener.onNext(remain);
                tick();
            }

        }
    }

    /**
     * 判断倒计时是否完成
     *
     * @return true or false
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * 开启倒计时
     */
    public void startTicker() {
        // stopped is cleared before scheduling, so isStopped returns false from the moment the
        // countdown starts.
        stopped = false;
        remain = total;
        listener.onBefore(total);
        tick();
    }

    /**
     * 开始操作
     */
    public void tick() {
        sendEmptyMessageDelayed(MSG_TIMER_ID, interval);
    }
}
