/*
 * Adapts StatusWatcher events to the name fragment: each event is treated as a String and handed
 * to onContentInput.
 */
package com.meituan.android.yoda.fragment;

final class CompleteNameEventListener implements com.meituan.android.yoda.interfaces.StatusWatcher {
    private final CompleteNameFragment fragment;

    private CompleteNameEventListener(CompleteNameFragment fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.StatusWatcher create(CompleteNameFragment fragment) {
        return new CompleteNameEventListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // A non-String event throws ClassCastException here. A null event passes the cast and
        // arrives as null.
        fragment.onContentInput((String) event);
    }
}
