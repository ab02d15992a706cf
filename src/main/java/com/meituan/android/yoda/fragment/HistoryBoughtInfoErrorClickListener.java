package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards each click and its view to onNegativeClick on the
 * fragment.
 */
final class HistoryBoughtInfoErrorClickListener implements View.OnClickListener {
    private final HistoryBoughtFragment fragment;

    private HistoryBoughtInfoErrorClickListener(HistoryBoughtFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HistoryBoughtFragment fragment) {
        return new HistoryBoughtInfoErrorClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onNegativeClick(view);
    }
}
