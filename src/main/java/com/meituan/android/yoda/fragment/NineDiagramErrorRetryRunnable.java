package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls resetTouchViewAfterError on the fragment each time it runs.
 */
final class NineDiagramErrorRetryRunnable implements Runnable {
    private final NineDiagramDialogFragment fragment;

    private NineDiagramErrorRetryRunnable(NineDiagramDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(NineDiagramDialogFragment fragment) {
        return new NineDiagramErrorRetryRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment.resetTouchViewAfterError();
    }
}
