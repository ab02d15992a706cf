/*
 * Adapts StatusWatcher events to the bank-card fragment: each event is treated as a String and
 * passed to onContentInput.
 */
package com.meituan.android.yoda.fragment;

final class CompleteBankCardEventListener implements com.meituan.android.yoda.interfaces.StatusWatcher {
    private final CompleteBankCardFragment fragment;

    private CompleteBankCardEventListener(CompleteBankCardFragment fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.StatusWatcher create(CompleteBankCardFragment fragment) {
        return new CompleteBankCardEventListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // An event that is not a String throws ClassCastException here. A null event passes the
        // cast and reaches onContentInput as null.
        fragment.onContentInput((String) event);
    }
}
