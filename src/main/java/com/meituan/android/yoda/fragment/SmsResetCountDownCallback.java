/*
 * Turns a SimpleCallback signal into a call to resetCountDown on the SMS fragment that was
 * supplied at creation.
 */
package com.meituan.android.yoda.fragment;

final class SmsResetCountDownCallback implements com.meituan.android.yoda.interfaces.SimpleCallback {
    private final SmsFragment fragment;

    private SmsResetCountDownCallback(SmsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call returns a new callback that is bound to one fragment.
     */
    public static com.meituan.android.yoda.interfaces.SimpleCallback create(SmsFragment fragment) {
        return new SmsResetCountDownCallback(fragment);
    }

    @Override
    public void onCallback() {
        fragment.resetCountDown();
    }
}
