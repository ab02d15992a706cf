/*
 * Shared callback that calls the static CompleteIDCardFragment.onKeyEnter, so it needs no fragment
 * reference.
 */
package com.meituan.android.yoda.fragment;

final class CompleteIDCardCallback implements com.meituan.android.yoda.interfaces.SimpleCallback {
    /**
     * The class holds no state, so this eagerly built instance can be reused by all callers.
     */
    private static final CompleteIDCardCallback INSTANCE = new CompleteIDCardCallback();

    private CompleteIDCardCallback() {
    }

    public static com.meituan.android.yoda.interfaces.SimpleCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCallback() {
        CompleteIDCardFragment.onKeyEnter();
    }
}
