package com.meituan.android.yoda.fragment;

/**
 * Holds the SmsFragment.SendCodeCallback instance, not the fragment, and calls showKeyboardForConfirmCode on it.
 */
final class SmsFragment3Runnable implements Runnable {
    private final SmsFragment.SendCodeCallback fragment;

    private SmsFragment3Runnable(SmsFragment.SendCodeCallback fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SmsFragment.SendCodeCallback fragment) {
        return new SmsFragment3Runnable(fragment);
    }

    @Override
    public void run() {
        fragment.showKeyboardForConfirmCode();
    }
}
