package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls adjustRecycleViewHeight on the fragment each time it runs.
 */
final class HistoryAddressResizeRunnable implements Runnable {
    private final HistoryAddressFragment fragment;

    private HistoryAddressResizeRunnable(HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HistoryAddressFragment fragment) {
        return new HistoryAddressResizeRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment.adjustRecycleViewHeight();
    }
}
