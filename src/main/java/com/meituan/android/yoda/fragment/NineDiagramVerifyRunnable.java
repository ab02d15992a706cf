package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls resetTouchViewAfterVerify on the fragment each time it runs.
 */
final class NineDiagramVerifyRunnable implements Runnable {
    private final NineDiagramDialogFragment fragment;

    private NineDiagramVerifyRunnable(NineDiagramDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(NineDiagramDialogFragment fragment) {
        return new NineDiagramVerifyRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment.resetTouchViewAfterVerify();
    }
}
