/*
 * Bridges an SMS code request from the pager adapter back to the owning login fragment. onError
 * passes the calling code and mobile unchanged to onSmsRequested, which validates and sends them.
 */
package com.meituan.epassport.libcore.modules.login;

final class LoginSmsListener implements LoginErrorCallback {

    private final EPassportLoginFragment loginFragment;

    private LoginSmsListener(final EPassportLoginFragment fragment) {
        this.loginFragment = fragment;
    }

    public static LoginErrorCallback create(final EPassportLoginFragment fragment) {
        return new LoginSmsListener(fragment);
    }

    @Override
    public void onError(final int interCode, final String mobile) {
        loginFragment.onSmsRequested(interCode, mobile);
    }
}
