/*
 * StatusWatcher that casts each event to Boolean and passes it to onInputComplete on the
 * PwdFragment.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.StatusWatcher;

final class PwdBooleanListener implements StatusWatcher {
    private final PwdFragment fragment;

    private PwdBooleanListener(PwdFragment fragment) {
        this.fragment = fragment;
    }

    public static StatusWatcher create(PwdFragment fragment) {
        return new PwdBooleanListener(fragment);
    }

    @Override
    public void onEvent(Object event) {
        // A non-null event of another type throws ClassCastException here.
        this.fragment.onInputComplete((Boolean) event);
    }
}
