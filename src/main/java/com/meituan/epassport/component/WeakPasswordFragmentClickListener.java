/*
 * Click listener that holds a WeakPasswordFragment and forwards every click, with the clicked
 * view, to its onSubmitClick; the static factory is the only way to build one.
 */
package com.meituan.epassport.component;

import android.view.View;

final class WeakPasswordFragmentClickListener implements View.OnClickListener{
    private final WeakPasswordFragment fragment;

    private WeakPasswordFragmentClickListener(WeakPasswordFragment fragment){
        this.fragment=fragment;
    }

    public static View.OnClickListener of(WeakPasswordFragment fragment){
        return new WeakPasswordFragmentClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onSubmitClick(view);
    }
}
