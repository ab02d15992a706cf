/*
 * Click listener bound to one fixed tab slot: it stores the owning TabIndicatorV2 and the slot
 * index, 0 for left and 1 for right, and reports both with the clicked view to onTabClicked.
 */
package com.meituan.epassport.widgets;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    private final TabIndicatorV2 tabIndicator;
    private final int tabIndex;

    private TabClickListener(TabIndicatorV2 indicator, int index) {
        this.tabIndicator = indicator;
        this.tabIndex = index;
    }

    public static View.OnClickListener create(TabIndicatorV2 indicator, int index) {
        return new TabClickListener(indicator, index);
    }

    @Override
    public void onClick(View view) {
        tabIndicator.onTabClicked(tabIndex, view);
    }
}
