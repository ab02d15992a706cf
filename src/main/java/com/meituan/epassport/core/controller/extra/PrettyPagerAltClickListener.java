/*
 * View.OnClickListener, built only through create because its constructor is private, that
 * forwards every click and its view to the held PrettyPagerAdapter's onAccountLoginClick.
 */
package com.meituan.epassport.core.controller.extra;

import android.view.View;

final class PrettyPagerAltClickListener implements View.OnClickListener {

    private final PrettyPagerAdapter adapter;

    private PrettyPagerAltClickListener(PrettyPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(PrettyPagerAdapter adapter) {
        return new PrettyPagerAltClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        adapter.onAccountLoginClick(v);
    }
}
