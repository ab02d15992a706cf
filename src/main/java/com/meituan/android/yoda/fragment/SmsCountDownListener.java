/*
 * Treats each StatusWatcher event as a String and hands it to the SMS fragment's
 * setSendButtonText.
 */
package com.meituan.android.yoda.fragment;

final class SmsCountDownListener implements com.meituan.android.yoda.interfaces.StatusWatcher {
    private final SmsFragment fragment;

    private SmsCountDownListener(SmsFragment fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.StatusWatcher create(SmsFragment fragment) {
        return new SmsCountDownListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // A non-String event throws ClassCastException here. A null event passes the cast as null.
        fragment.setSendButtonText((String) event);
    }
}
