package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls clearVerifyRunning on the fragment each time it runs.
 */
final class NineDiagramProcessErrorRunnable implements Runnable {
    private final NineDiagramDialogFragment fragment;

    private NineDiagramProcessErrorRunnable(NineDiagramDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(NineDiagramDialogFragment fragment) {
        return new NineDiagramProcessErrorRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment.clearVerifyRunning();
    }
}
