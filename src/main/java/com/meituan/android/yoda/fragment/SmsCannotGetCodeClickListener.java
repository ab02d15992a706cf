/*
 * Forwards each click to the SMS fragment's dismissDialog and passes along the clicked view.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class SmsCannotGetCodeClickListener implements View.OnClickListener {
    private final SmsFragment fragment;

    private SmsCannotGetCodeClickListener(SmsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call builds a new listener that is bound to the given fragment.
     */
    public static View.OnClickListener create(SmsFragment fragment) {
        return new SmsCannotGetCodeClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.dismissDialog(view);
    }
}
