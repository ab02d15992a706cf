/*
 * When run, calls focusInput on the name fragment it holds. The thread depends on whoever runs or
 * posts it.
 */
package com.meituan.android.yoda.fragment;

final class CompleteNameRunnable implements Runnable {
    private final CompleteNameFragment fragment;

    private CompleteNameRunnable(CompleteNameFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(CompleteNameFragment fragment) {
        return new CompleteNameRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.focusInput();
    }
}
