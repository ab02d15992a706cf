/*
 * Forwards each click to the captcha dialog fragment's onVerifyClick and passes along the view
 * that was clicked.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CaptchaInitClickListener implements View.OnClickListener {
    private final CaptchaDialogFragment fragment;

    private CaptchaInitClickListener(CaptchaDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call builds a new listener that keeps the given fragment for as long as the listener
     * lives.
     */
    public static View.OnClickListener create(CaptchaDialogFragment fragment) {
        return new CaptchaInitClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onVerifyClick(view);
    }
}
