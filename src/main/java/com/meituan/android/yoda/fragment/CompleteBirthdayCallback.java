/*
 * Turns a SimpleCallback signal into a call to clearBirthdayFocus on the fragment that was
 * supplied at creation.
 */
package com.meituan.android.yoda.fragment;

final class CompleteBirthdayCallback implements com.meituan.android.yoda.interfaces.SimpleCallback {
    private final CompleteBirthdayFragment fragment;

    private CompleteBirthdayCallback(CompleteBirthdayFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call returns a new callback, and each callback stays tied to the one fragment it was
     * given.
     */
    public static com.meituan.android.yoda.interfaces.SimpleCallback create(CompleteBirthdayFragment fragment) {
        return new CompleteBirthdayCallback(fragment);
    }

    @Override
    public void onCallback() {
        fragment.clearBirthdayFocus();
    }
}
