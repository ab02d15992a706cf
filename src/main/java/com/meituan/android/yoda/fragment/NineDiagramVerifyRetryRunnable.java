package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls enableTouchAfterVerify on the fragment, rather than resetTouchViewAfterVerify, each time it runs.
 */
final class NineDiagramVerifyRetryRunnable implements Runnable {
    private final NineDiagramDialogFragment fragment;

    private NineDiagramVerifyRetryRunnable(NineDiagramDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(NineDiagramDialogFragment fragment) {
        return new NineDiagramVerifyRetryRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment.enableTouchAfterVerify();
    }
}
