package com.meituan.android.yoda.fragment;

/**
 * Holds the SmsFragment$3 instance, not the fragment, and calls showKeyboardForConfirmCode on it.
 */
final class SmsFragment3Runnable implements Runnable {
    private final SmsFragment$3 fragment;

    private SmsFragment3Runnable(SmsFragment$3 fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SmsFragment$3 fragment) {
        return new SmsFragment3Runnable(fragment);
    }

    @Override
    public void run() {
        fragment.showKeyboardForConfirmCode();
    }
}
