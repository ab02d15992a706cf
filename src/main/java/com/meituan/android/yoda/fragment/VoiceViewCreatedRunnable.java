/*
 * Captures a view at creation and, when run, passes it to the voice fragment's
 * setupViewsOnCreated.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class VoiceViewCreatedRunnable implements Runnable {
    private final VoiceFragment fragment;
    /**
     * The view is held from construction until the task runs, so the setup works on the view that
     * was given then.
     */
    private final View view;

    private VoiceViewCreatedRunnable(VoiceFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public static Runnable create(VoiceFragment fragment, View view) {
        return new VoiceViewCreatedRunnable(fragment, view);
    }

    @Override
    public void run() {
        fragment.setupViewsOnCreated(view);
    }
}
