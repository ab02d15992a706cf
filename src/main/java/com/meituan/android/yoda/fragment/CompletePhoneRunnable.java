/*
 * When run, calls focusInput on the phone fragment it holds. The thread depends on whoever runs or
 * posts it.
 */
package com.meituan.android.yoda.fragment;

final class CompletePhoneRunnable implements Runnable {
    private final CompletePhoneFragment fragment;

    private CompletePhoneRunnable(CompletePhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(CompletePhoneFragment fragment) {
        return new CompletePhoneRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.focusInput();
    }
}
