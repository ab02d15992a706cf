/*
 * Click listener that passes each click and its view to _lambda$initEditTextEvent$149 on the
 * AccountLoginFragment given to create.
 */
package com.meituan.epassport.modules.login.view;

import android.view.View;

final class EditTextThirdClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so every click reaches the same fragment.
     */
    private final AccountLoginFragment fragment;

    private EditTextThirdClickListener(AccountLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AccountLoginFragment fragment) {
        return new EditTextThirdClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment._lambda$initEditTextEvent$149(v);
    }
}
