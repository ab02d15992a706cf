/*
 * Forwards a tab view's click to its TabIndicator together with the index fixed at creation, so
 * one indicator can tell its two tabs apart.
 */
package com.meituan.epassport.core.view.extra;

import android.view.View;

final class TabClickListener implements View.OnClickListener {

    private final TabIndicator indicator;
    private final int index;

    private TabClickListener(TabIndicator indicator, int index) {
        this.indicator = indicator;
        this.index = index;
    }

    public static View.OnClickListener create(TabIndicator indicator, int index) {
        return new TabClickListener(indicator, index);
    }

    @Override
    public void onClick(View view) {
        this.indicator.onTabClicked(this.index, view);
    }
}
