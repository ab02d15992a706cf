package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Second captcha listener. It forwards each click and its view to onCancelClick, not to
 * onCaptchaImageClick.
 */
final class CaptchaDialogSecondClickListener implements View.OnClickListener {
    private final CaptchaDialogFragment fragment;

    private CaptchaDialogSecondClickListener(CaptchaDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(CaptchaDialogFragment fragment) {
        return new CaptchaDialogSecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onCancelClick(view);
    }
}
