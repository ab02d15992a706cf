/*
 * Forwards each click to the SMS fragment's handleViewClick. The clicked view is passed through
 * unchanged.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class SmsClickListener implements View.OnClickListener {
    private final SmsFragment fragment;

    private SmsClickListener(SmsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call returns a new listener that is tied to one fragment.
     */
    public static View.OnClickListener create(SmsFragment fragment) {
        return new SmsClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.handleViewClick(view);
    }
}
