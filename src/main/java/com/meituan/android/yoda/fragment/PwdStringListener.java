/*
 * StatusWatcher that casts each event to String and passes it to onContentInput on the
 * PwdFragment.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.StatusWatcher;

final class PwdStringListener implements StatusWatcher {
    private final PwdFragment fragment;

    private PwdStringListener(PwdFragment fragment) {
        this.fragment = fragment;
    }

    public static StatusWatcher create(PwdFragment fragment) {
        return new PwdStringListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // A non-null event of another type throws ClassCastException here.
        this.fragment.onContentInput((String) event);
    }
}
