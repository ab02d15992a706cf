/*
 * Click listener that forwards each click to WeakPasswordFragmentV2.onSubmitClick, while
 * WeakPasswordV2ClickListener routes clicks on the same fragment to onLogoutClick instead.
 */
package com.meituan.epassport.component;

import android.view.View;

final class WeakPasswordV2SecondClickListener implements View.OnClickListener {

    private final WeakPasswordFragmentV2 fragment;

    private WeakPasswordV2SecondClickListener(WeakPasswordFragmentV2 fragment){
        this.fragment=fragment;
    }

    public static View.OnClickListener of(WeakPasswordFragmentV2 fragment){
        return new WeakPasswordV2SecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onSubmitClick(view);
    }
}
