package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Runnable holding an Error and a text, both fixed at creation. Each run passes them, in that
 * order, to onErrorDismiss.
 */
final class NineDiagramErrorRunnable implements Runnable {
    private final NineDiagramDialogFragment fragment;
    private final Error error;
    private final String text;

    private NineDiagramErrorRunnable(NineDiagramDialogFragment fragment, Error error, String text) {
        this.fragment = fragment;
        this.error = error;
        this.text = text;
    }

    public static Runnable create(NineDiagramDialogFragment fragment, Error error, String text) {
        return new NineDiagramErrorRunnable(fragment, error, text);
    }

    @Override
    public void run() {
        this.fragment.onErrorDismiss(this.error, this.text);
    }
}
