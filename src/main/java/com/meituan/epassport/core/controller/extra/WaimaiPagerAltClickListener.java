/*
 * View.OnClickListener, built only through create because its constructor is private, that
 * forwards every click and its view to the held WaimaiPagerAdapter's onAccountLoginClick.
 */
package com.meituan.epassport.core.controller.extra;

import android.view.View;

final class WaimaiPagerAltClickListener implements View.OnClickListener {

    private final WaimaiPagerAdapter adapter;

    private WaimaiPagerAltClickListener(WaimaiPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(WaimaiPagerAdapter adapter) {
        return new WaimaiPagerAltClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        adapter.onAccountLoginClick(v);
    }
}
