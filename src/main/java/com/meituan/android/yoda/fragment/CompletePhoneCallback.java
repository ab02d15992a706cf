/*
 * Turns a SimpleCallback signal into a call to clickNext on the phone fragment that was supplied
 * at creation.
 */
package com.meituan.android.yoda.fragment;

final class CompletePhoneCallback implements com.meituan.android.yoda.interfaces.SimpleCallback {
    private final CompletePhoneFragment fragment;

    private CompletePhoneCallback(CompletePhoneFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call returns a new callback, and each callback is bound to one fragment.
     */
    public static com.meituan.android.yoda.interfaces.SimpleCallback create(CompletePhoneFragment fragment) {
        return new CompletePhoneCallback(fragment);
    }

    @Override
    public void onCallback() {
        fragment.clickNext();
    }
}
