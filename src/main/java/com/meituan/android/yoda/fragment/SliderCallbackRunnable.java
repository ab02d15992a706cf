/*
 * When run, calls submitVerify on the block touch listener it was created with.
 */
package com.meituan.android.yoda.fragment;

final class SliderCallbackRunnable implements Runnable {
    /**
     * This holds the SliderDialogFragment.BlockTouchListener instance, not the fragment itself.
     */
    private final SliderDialogFragment.BlockTouchListener callback;

    private SliderCallbackRunnable(SliderDialogFragment.BlockTouchListener callback) {
        this.callback = callback;
    }

    public static Runnable create(SliderDialogFragment.BlockTouchListener callback) {
        return new SliderCallbackRunnable(callback);
    }

    @Override
    public void run() {
        callback.submitVerify();
    }
}
