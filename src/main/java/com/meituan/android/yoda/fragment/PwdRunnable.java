/*
 * Holds only the PwdFragment given to create, so each run repeats the same focusInput call on that
 * fragment.
 */
package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls focusInput on the fragment.
 */
final class PwdRunnable implements Runnable {
    private final PwdFragment fragment;

    private PwdRunnable(PwdFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(PwdFragment fragment) {
        return new PwdRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment.focusInput();
    }
}
