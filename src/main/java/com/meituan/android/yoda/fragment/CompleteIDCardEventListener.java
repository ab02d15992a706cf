/*
 * Adapts StatusWatcher events to the ID-card fragment: each event is treated as a String and
 * passed to onContentInput.
 */
package com.meituan.android.yoda.fragment;

final class CompleteIDCardEventListener implements com.meituan.android.yoda.interfaces.StatusWatcher {
    private final CompleteIDCardFragment fragment;

    private CompleteIDCardEventListener(CompleteIDCardFragment fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.StatusWatcher create(CompleteIDCardFragment fragment) {
        return new CompleteIDCardEventListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // A non-String event throws ClassCastException here. A null event passes the cast and
        // arrives as null.
        fragment.onContentInput((String) event);
    }
}
