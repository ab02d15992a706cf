/*
 * Click listener that passes each click and its view to _lambda$initEditEvent$138 on the
 * AccountLoginFragment given to create.
 */
package com.meituan.epassport.modules.login.view;

import android.view.View;

final class ClearEditEventClickListener implements View.OnClickListener {
    /**
     * Set once at construction, so every click reaches this same fragment.
     */
    private final AccountLoginFragment fragment;

    private ClearEditEventClickListener(AccountLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AccountLoginFragment fragment) {
        return new ClearEditEventClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment._lambda$initEditEvent$138(v);
    }
}
