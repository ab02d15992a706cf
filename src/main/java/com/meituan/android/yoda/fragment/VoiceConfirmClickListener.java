package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * One of two confirm-dialog listeners. This one targets dismissConfirmDialog and the
 * other targets dismissConfirmDialogAndSend, so keep them distinct.
 */
final class VoiceConfirmClickListener implements View.OnClickListener {
    private final VoiceFragment fragment;

    private VoiceConfirmClickListener(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VoiceFragment fragment) {
        return new VoiceConfirmClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.dismissConfirmDialog(view);
    }
}
