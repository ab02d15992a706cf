/*
 * Turns a dialog button click into VoiceConfirmDialogFragment.onVoiceCallClick. The constructor is
 * private, so create is the only way to obtain one.
 */
package com.meituan.passport.dialogs;

import android.content.DialogInterface;

/**
 * The click of the voice-code dialog's "call me now" button.
 */
final class VoiceCallListenerFactory implements DialogInterface.OnClickListener {
    private final VoiceConfirmDialogFragment fragment;

    private VoiceCallListenerFactory(VoiceConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(VoiceConfirmDialogFragment fragment) {
        return new VoiceCallListenerFactory(fragment);
    }

    /**
     * The dialog and which are forwarded unchanged.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onVoiceCallClick(dialog, which);
    }
}
