/*
 * Click listener that forwards each click, with its view, to _lambda$initBottomWarning$146 on the
 * AccountLoginFragment it was created with.
 */
package com.meituan.epassport.modules.login.view;

import android.view.View;

final class BottomWarningClickListener implements View.OnClickListener {
    private final AccountLoginFragment fragment;

    private BottomWarningClickListener(AccountLoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call returns a new listener tied to the given fragment.
     */
    public static View.OnClickListener create(AccountLoginFragment fragment) {
        return new BottomWarningClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment._lambda$initBottomWarning$146(v);
    }
}
