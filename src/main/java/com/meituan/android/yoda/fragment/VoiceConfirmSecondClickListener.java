package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Second confirm-dialog listener, calling dismissConfirmDialogAndSend. Swapping it with the
 * first would switch the two actions.
 */
final class VoiceConfirmSecondClickListener implements View.OnClickListener {
    private final VoiceFragment fragment;

    private VoiceConfirmSecondClickListener(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(VoiceFragment fragment) {
        return new VoiceConfirmSecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.dismissConfirmDialogAndSend(view);
    }
}
