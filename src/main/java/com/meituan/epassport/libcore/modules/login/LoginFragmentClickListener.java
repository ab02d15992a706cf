/*
 * Android click listener that passes every click, with the clicked View, to the login fragment's
 * onRegisterClicked.
 */
package com.meituan.epassport.libcore.modules.login;

import android.view.View;

final class LoginFragmentClickListener implements View.OnClickListener {
    /**
     * This strong reference keeps the fragment reachable while any view still has this listener
     * set.
     */
    private final EPassportLoginFragment epassportLoginFragment;

    private LoginFragmentClickListener(EPassportLoginFragment epassportLoginFragment) {
        this.epassportLoginFragment = epassportLoginFragment;
    }

    public static View.OnClickListener create(EPassportLoginFragment epassportLoginFragment) {
        return new LoginFragmentClickListener(epassportLoginFragment);
    }

    @Override
    public void onClick(View v) {
        this.epassportLoginFragment.onRegisterClicked(v);
    }
}
