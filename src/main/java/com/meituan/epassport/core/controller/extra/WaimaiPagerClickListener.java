/*
 * View.OnClickListener, built only through create because its constructor is private, that
 * forwards every click and its view to the held WaimaiPagerAdapter's onMobileLoginClick.
 */
package com.meituan.epassport.core.controller.extra;

import android.view.View;

final class WaimaiPagerClickListener implements View.OnClickListener {

    private final WaimaiPagerAdapter adapter;

    private WaimaiPagerClickListener(WaimaiPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(WaimaiPagerAdapter adapter) {
        return new WaimaiPagerClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        adapter.onMobileLoginClick(v);
    }
}
