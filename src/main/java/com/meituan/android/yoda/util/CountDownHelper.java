/*
 * Wraps an Android CountDownTimer so the resend button gets a rounded-up seconds label on each
 * tick and a callback when time runs out. A flag tracks whether the countdown is still going:
 * start sets it, and finishing or cancel clears it.
 */
package com.meituan.android.yoda.util;

import android.os.CountDownTimer;

import com.meituan.android.yoda.interfaces.SimpleCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;

/**
 * The resend countdown of the code pages: each tick tells the seconds left as the button's text
 * ("59s"), the end tells it is over.
 */
public final class CountDownHelper {

    private final CountDownTimer timer;
    private volatile boolean running;

    private CountDownHelper(long total, long interval, final StatusWatcher<String> onTick, final SimpleCallback onFinish) {
        timer = new CountDownTimer(total, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (onTick != null) {
                    // Rounds up so the label does not show 0s early: 59001 ms left gives (59001 +
                    // 999) / 1000 = 60, so "60s", while exactly 59000 gives 59.
                    onTick.onEvent(((millisUntilFinished + 999) / 1000) + "s");
                }
            }

            @Override
            public void onFinish() {
                // Cleared before the callback runs, so isRunning already reads false inside it.
                running = false;
                if (onFinish != null) {
                    onFinish.onCallback();
                }
            }
        };
    }

    public static CountDownHelper create(long total, long interval, StatusWatcher<String> onTick, SimpleCallback onFinish) {
        return new CountDownHelper(total, interval, onTick, onFinish);
    }

    public CountDownHelper start() {
        running = true;
        timer.start();
        return this;
    }

    public void cancel() {
        running = false;
        timer.cancel();
    }

    public boolean isRunning() {
        return running;
    }
}
