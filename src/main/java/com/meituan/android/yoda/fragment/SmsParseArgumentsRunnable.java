/*
 * When run, calls focusPhoneAndShowKeyboard on the SMS fragment it holds. The thread depends on
 * whoever runs it.
 */
package com.meituan.android.yoda.fragment;

final class SmsParseArgumentsRunnable implements Runnable {
    private final SmsFragment fragment;

    private SmsParseArgumentsRunnable(SmsFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SmsFragment fragment) {
        return new SmsParseArgumentsRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.focusPhoneAndShowKeyboard();
    }
}
