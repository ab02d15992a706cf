/*
 * Click listener that holds a WeakPasswordFragmentV2 and forwards each click to its onLogoutClick,
 * while WeakPasswordV2SecondClickListener sends clicks to onSubmitClick instead.
 */
package com.meituan.epassport.component;

import android.view.View;

final class WeakPasswordV2ClickListener implements View.OnClickListener {
    private final WeakPasswordFragmentV2 fragment;

    private WeakPasswordV2ClickListener(WeakPasswordFragmentV2 fragment){
        this.fragment=fragment;
    }

    public static View.OnClickListener of(WeakPasswordFragmentV2 fragment){
        return new WeakPasswordV2ClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onLogoutClick(view);
    }
}
