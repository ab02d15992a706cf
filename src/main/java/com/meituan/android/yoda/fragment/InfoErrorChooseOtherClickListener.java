package com.meituan.android.yoda.fragment;

import android.view.View;

import com.meituan.android.yoda.interfaces.SimpleCallback;

/**
 * Click listener holding a SimpleCallback that is fixed at creation. Each click passes that
 * callback and the clicked view to onChooseOtherClick.
 */
final class InfoErrorChooseOtherClickListener implements View.OnClickListener {
    private final InfoErrorFragment fragment;
    private final SimpleCallback callback;

    private InfoErrorChooseOtherClickListener(InfoErrorFragment fragment, SimpleCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public static View.OnClickListener create(InfoErrorFragment fragment, SimpleCallback callback) {
        return new InfoErrorChooseOtherClickListener(fragment, callback);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onChooseOtherClick(this.callback, view);
    }
}
