package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Second listener of the pair. It forwards each click and its view to
 * onInfoErrorRetryClick, not to onInfoErrorNegativeClick.
 */
final class HistoryAddressInfoErrorSecondClickListener implements View.OnClickListener {
    private final HistoryAddressFragment fragment;

    private HistoryAddressInfoErrorSecondClickListener(HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(HistoryAddressFragment fragment) {
        return new HistoryAddressInfoErrorSecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onInfoErrorRetryClick(view);
    }
}
