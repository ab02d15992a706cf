package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards each click and its view to onCancelClick on the fragment.
 */
final class NineDiagramClickListener implements View.OnClickListener {
    private final NineDiagramDialogFragment fragment;

    private NineDiagramClickListener(NineDiagramDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(NineDiagramDialogFragment fragment) {
        return new NineDiagramClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onCancelClick(view);
    }
}
