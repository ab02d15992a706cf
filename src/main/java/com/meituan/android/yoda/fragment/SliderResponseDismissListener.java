/*
 * Reports the dismissal of a dialog to the slider fragment. The code and message captured at
 * creation are passed, together with the dismissed dialog, to onResponseDismiss.
 */
package com.meituan.android.yoda.fragment;

import android.content.DialogInterface;

final class SliderResponseDismissListener implements DialogInterface.OnDismissListener {
    private final SliderDialogFragment fragment;
    private final String code;
    /**
     * The code and the message are both fixed at construction, so each distinct response needs its
     * own listener.
     */
    private final String message;

    private SliderResponseDismissListener(SliderDialogFragment fragment, String code, String message) {
        this.fragment = fragment;
        this.code = code;
        this.message = message;
    }

    public static DialogInterface.OnDismissListener create(SliderDialogFragment fragment, String code, String message) {
        return new SliderResponseDismissListener(fragment, code, message);
    }

    @Override
    public void onDismiss(DialogInterface di) {
        // The DialogInterface received here is the dialog being dismissed, and it is passed on to
        // the fragment.
        fragment.onResponseDismiss(code, message, di);
    }
}
