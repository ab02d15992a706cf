/*
 * View.OnClickListener, built only through create because its constructor is private, that
 * forwards every click and its view to the held PrettyPagerAdapter's onMobileLoginClick.
 */
package com.meituan.epassport.core.controller.extra;

import android.view.View;

final class PrettyPagerClickListener implements View.OnClickListener {

    private final PrettyPagerAdapter adapter;

    private PrettyPagerClickListener(PrettyPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(PrettyPagerAdapter adapter) {
        return new PrettyPagerClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        adapter.onMobileLoginClick(v);
    }
}
