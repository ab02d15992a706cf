package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Second listener of the pair. It forwards each click and its view to
 * _lambda$showInfoErrorDialog$153, not to $152.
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
        this.fragment._lambda$showInfoErrorDialog$153(view);
    }
}
