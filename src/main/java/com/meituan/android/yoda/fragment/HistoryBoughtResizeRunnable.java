package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls updateRecycleViewHeight on the fragment each time it runs.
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
        this.fragment.updateRecycleViewHeight();
    }
}
