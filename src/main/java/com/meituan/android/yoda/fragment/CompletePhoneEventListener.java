/*
 * Adapts StatusWatcher events to the phone fragment: each event is treated as a String and handed
 * to onContentInput.
 */
package com.meituan.android.yoda.fragment;

final class CompletePhoneEventListener implements com.meituan.android.yoda.interfaces.StatusWatcher {
    private final CompletePhoneFragment fragment;

    private CompletePhoneEventListener(CompletePhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.StatusWatcher create(CompletePhoneFragment fragment) {
        return new CompletePhoneEventListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // A non-String event throws ClassCastException here. A null event passes the cast and
        // arrives as null.
        fragment.onContentInput((String) event);
    }
}
