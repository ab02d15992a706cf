/*
 * Forwards each click to the voice fragment's onButtonClick and passes along the clicked view.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class VoiceClickListener implements View.OnClickListener {
    private final VoiceFragment fragment;

    private VoiceClickListener(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call builds a new listener that is bound to the given fragment.
     */
    public static View.OnClickListener create(VoiceFragment fragment) {
        return new VoiceClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onButtonClick(view);
    }
}
