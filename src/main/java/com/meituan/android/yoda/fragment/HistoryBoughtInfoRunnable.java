/*
 * Runnable that calls info on the HistoryBoughtFragment given to create each time it runs,
 * carrying no data of its own.
 */
package com.meituan.android.yoda.fragment;

final class HistoryBoughtInfoRunnable implements Runnable {
    private final HistoryBoughtFragment fragment;

    private HistoryBoughtInfoRunnable(HistoryBoughtFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HistoryBoughtFragment fragment) {
        return new HistoryBoughtInfoRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment.info();
    }
}
