/*
 * Forwards each click to onNavigationClick on the voice-print verify fragment and passes along the
 * clicked view.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class VoicePrintInitClickListener implements View.OnClickListener {
    private final VoicePrintVerifyFragment fragment;

    private VoicePrintInitClickListener(VoicePrintVerifyFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call builds a new listener that keeps the given fragment for its whole life.
     */
    public static View.OnClickListener create(VoicePrintVerifyFragment fragment) {
        return new VoicePrintInitClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onNavigationClick(view);
    }
}
