/*
 * Turns a SimpleCallback signal into a call to clearInputFocus on the SMS fragment that was
 * supplied at creation.
 */
package com.meituan.android.yoda.fragment;

final class SmsViewCreatedCallback implements com.meituan.android.yoda.interfaces.SimpleCallback {
    private final SmsFragment fragment;

    private SmsViewCreatedCallback(SmsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call returns a new callback that is bound to one fragment.
     */
    public static com.meituan.android.yoda.interfaces.SimpleCallback create(SmsFragment fragment) {
        return new SmsViewCreatedCallback(fragment);
    }

    @Override
    public void onCallback() {
        fragment.clearInputFocus();
    }
}
