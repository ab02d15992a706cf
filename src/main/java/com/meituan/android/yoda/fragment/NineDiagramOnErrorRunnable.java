package com.meituan.android.yoda.fragment;

/**
 * Runnable that calls enableTouchAfterError on the fragment each time it runs.
 */
final class NineDiagramOnErrorRunnable implements Runnable {
    private final NineDiagramDialogFragment fragment;

    private NineDiagramOnErrorRunnable(NineDiagramDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(NineDiagramDialogFragment fragment) {
        return new NineDiagramOnErrorRunnable(fragment);
    }

    @Override
    public void run() {
        this.fragment.enableTouchAfterError();
    }
}
