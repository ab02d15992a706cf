/*
 * One pending countdown step: it keeps the view and the count shown when it was posted, and on run
 * asks the view to continue from one below that count.
 */
package com.meituan.epassport.widgets;

final class TimerTickRunnable implements Runnable {
    private final TimerTextView timerView;
    private final int delay;

    private TimerTickRunnable(TimerTextView view, int delay) {
        this.timerView = view;
        this.delay = delay;
    }

    public static Runnable create(TimerTextView view, int delay) {
        return new TimerTickRunnable(view, delay);
    }

    @Override
    public void run() {
        timerView.resumeCountdown(delay);
    }
}
