/*
 * Package-private listener that passes each click to the given adapter's onMobileLoginClick, which
 * runs any subclass override of that method declared in this package.
 */
package com.meituan.epassport.core.controller.extra;

import android.view.View;

final class MobileClickListener implements View.OnClickListener {

    private final DefaultPagerAdapter adapter;

    private MobileClickListener(DefaultPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(DefaultPagerAdapter adapter) {
        return new MobileClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        adapter.onMobileLoginClick(v);
    }
}
