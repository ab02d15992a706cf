/*
 * Turns a SimpleCallback signal into a call to performNextClick on the name fragment that was
 * supplied at creation.
 */
package com.meituan.android.yoda.fragment;

final class CompleteNameCallback implements com.meituan.android.yoda.interfaces.SimpleCallback {
    private final CompleteNameFragment fragment;

    private CompleteNameCallback(CompleteNameFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call returns a new callback, and each callback is bound to one fragment.
     */
    public static com.meituan.android.yoda.interfaces.SimpleCallback create(CompleteNameFragment fragment) {
        return new CompleteNameCallback(fragment);
    }

    @Override
    public void onCallback() {
        fragment.performNextClick();
    }
}
