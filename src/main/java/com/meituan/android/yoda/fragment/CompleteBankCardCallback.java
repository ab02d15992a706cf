/*
 * Shared callback that answers onCallback by calling the static
 * CompleteBankCardFragment.onKeyEnter, so it needs no fragment instance.
 */
package com.meituan.android.yoda.fragment;

final class CompleteBankCardCallback implements com.meituan.android.yoda.interfaces.SimpleCallback {
    /**
     * The class has no fields, so this one eagerly built instance can serve every caller.
     */
    private static final CompleteBankCardCallback INSTANCE = new CompleteBankCardCallback();

    private CompleteBankCardCallback() {
    }

    public static com.meituan.android.yoda.interfaces.SimpleCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCallback() {
        CompleteBankCardFragment.onKeyEnter();
    }
}
