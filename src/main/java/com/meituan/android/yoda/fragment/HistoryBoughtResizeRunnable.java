package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls _lambda$resizeRecycleViewHeight$154 on the fragment each time it runs.
 */
final class HistoryBoughtResizeRunnable implements Runnable {
    private final HistoryBoughtFragment fragment;

    private HistoryBoughtResizeRunnable(HistoryBoughtFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HistoryBoughtFragment fragment) {
        return new HistoryBoughtResizeRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment._lambda$resizeRecycleViewHeight$154();
    }
}
