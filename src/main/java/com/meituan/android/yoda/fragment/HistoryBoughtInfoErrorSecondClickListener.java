package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Second listener of the pair. It forwards each click and its view to
 * onRetryClick, not to onNegativeClick.
 */
final class HistoryBoughtInfoErrorSecondClickListener implements View.OnClickListener {
    private final HistoryBoughtFragment fragment;

    private HistoryBoughtInfoErrorSecondClickListener(HistoryBoughtFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HistoryBoughtFragment fragment) {
        return new HistoryBoughtInfoErrorSecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onRetryClick(view);
    }
}
