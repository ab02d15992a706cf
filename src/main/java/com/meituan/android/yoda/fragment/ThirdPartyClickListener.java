/*
 * Click listener for one item. It reports the click to the ThirdPartyClickHelper, together with
 * the item's position and the clicked view.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class ThirdPartyClickListener implements View.OnClickListener {
    private final ThirdPartyVerifyFragment.ThirdPartyClickHelper clickHelper;
    /**
     * The position is fixed when the listener is created and is not read from the view at click
     * time. Each item therefore needs its own listener.
     */
    private final int position;

    private ThirdPartyClickListener(ThirdPartyVerifyFragment.ThirdPartyClickHelper clickHelper, int position) {
        this.clickHelper = clickHelper;
        this.position = position;
    }

    public static View.OnClickListener create(ThirdPartyVerifyFragment.ThirdPartyClickHelper clickHelper, int position) {
        return new ThirdPartyClickListener(clickHelper, position);
    }

    @Override
    public void onClick(View view) {
        clickHelper.onItemClick(position, view);
    }
}
