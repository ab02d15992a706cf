package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards each click and its view to onCaptchaImageClick on the fragment.
 */
final class CaptchaDialogClickListener implements View.OnClickListener {
    private final CaptchaDialogFragment fragment;

    private CaptchaDialogClickListener(CaptchaDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(CaptchaDialogFragment fragment) {
        return new CaptchaDialogClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onCaptchaImageClick(view);
    }
}
