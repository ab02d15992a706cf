/*
 * Runnable that calls info on the HistoryAddressFragment given to create each time it runs; the
 * reference is final, so it never changes.
 */
package com.meituan.android.yoda.fragment;

final class HistoryAddressInfoRunnable implements Runnable {
    private final HistoryAddressFragment fragment;

    private HistoryAddressInfoRunnable(HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(HistoryAddressFragment fragment) {
        return new HistoryAddressInfoRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment.info();
    }
}
