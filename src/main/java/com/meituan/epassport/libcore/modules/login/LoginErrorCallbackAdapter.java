/*
 * Implements LoginErrorCallback by forwarding each error's code and message to the pager adapter's
 * requestSms.
 */
package com.meituan.epassport.libcore.modules.login;

final class LoginErrorCallbackAdapter implements LoginErrorCallback {
    private final EPassportLoginFragment.LoginPagerAdapter loginPagerAdapter;

    private LoginErrorCallbackAdapter(EPassportLoginFragment.LoginPagerAdapter loginPagerAdapter) {
        this.loginPagerAdapter = loginPagerAdapter;
    }

    public static LoginErrorCallback create(EPassportLoginFragment.LoginPagerAdapter loginPagerAdapter) {
        return new LoginErrorCallbackAdapter(loginPagerAdapter);
    }

    @Override
    public void onError(int code, String msg) {
        // Both arguments are passed on unchanged, and no filtering by code happens here.
        this.loginPagerAdapter.requestSms(code, msg);
    }
}
