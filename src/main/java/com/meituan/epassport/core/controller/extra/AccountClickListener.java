/*
 * Package-private listener that passes each click to the given adapter's onAccountLoginClick,
 * which runs any subclass override of that method declared in this package.
 */
package com.meituan.epassport.core.controller.extra;

import android.view.View;

final class AccountClickListener implements View.OnClickListener {

    private final DefaultPagerAdapter adapter;

    private AccountClickListener(DefaultPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(DefaultPagerAdapter adapter) {
        return new AccountClickListener(adapter);
    }

    @Override
    public void onClick(View v) {
        adapter.onAccountLoginClick(v);
    }
}
