package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards each click and its view to onCloseClicked on the fragment.
 */
final class SliderClickListener implements View.OnClickListener {
    private final SliderDialogFragment fragment;

    private SliderClickListener(SliderDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SliderDialogFragment fragment) {
        return new SliderClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onCloseClicked(view);
    }
}
