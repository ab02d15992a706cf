package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards each click and its view to onInfoErrorNegativeClick on the
 * fragment.
 */
final class HistoryAddressInfoErrorClickListener implements View.OnClickListener {
    private final HistoryAddressFragment fragment;

    private HistoryAddressInfoErrorClickListener(HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HistoryAddressFragment fragment) {
        return new HistoryAddressInfoErrorClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onInfoErrorNegativeClick(view);
    }
}
