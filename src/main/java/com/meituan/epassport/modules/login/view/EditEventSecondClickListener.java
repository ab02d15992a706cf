/*
 * Click listener bound to one AccountLoginFragment that forwards each click and its view to
 * _lambda$initEditEvent$139.
 */
package com.meituan.epassport.modules.login.view;

import android.view.View;

final class EditEventSecondClickListener implements View.OnClickListener {
    private final AccountLoginFragment fragment;

    private EditEventSecondClickListener(AccountLoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns a fresh listener on every call; no instance is reused.
     */
    public static View.OnClickListener create(AccountLoginFragment fragment) {
        return new EditEventSecondClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment._lambda$initEditEvent$139(v);
    }
}
