/*
 * Reports the dismissal of a dialog to the slider fragment. When the dialog is dismissed, the key
 * and error captured at creation are passed to onErrorDismiss together with the dismissed dialog.
 */
package com.meituan.android.yoda.fragment;

import android.content.DialogInterface;

final class SliderErrorDismissListener implements DialogInterface.OnDismissListener {
    private final SliderDialogFragment fragment;
    /**
     * The key and the error are fixed when the listener is built, so each distinct error needs its
     * own listener.
     */
    private final String key;
    private final com.meituan.android.yoda.retrofit.Error error;

    private SliderErrorDismissListener(SliderDialogFragment fragment, String key, com.meituan.android.yoda.retrofit.Error error) {
        this.fragment = fragment;
        this.key = key;
        this.error = error;
    }

    public static DialogInterface.OnDismissListener create(SliderDialogFragment fragment, String key, com.meituan.android.yoda.retrofit.Error error) {
        return new SliderErrorDismissListener(fragment, key, error);
    }

    @Override
    public void onDismiss(DialogInterface di) {
        // The DialogInterface received here is the dialog being dismissed, and it is handed on to
        // the fragment.
        fragment.onErrorDismiss(key, error, di);
    }
}
