/*
 * Adapts an RxJava Action1 so each emitted event reaches the account login fragment's
 * onLoginClick; the cast to Void means only null or Void values can pass.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import rx.functions.Action1;

final class AccountLoginCreatedAction implements Action1 {
    private final EPassportAccountLoginFragmentV2 fragment;

    private AccountLoginCreatedAction(EPassportAccountLoginFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(EPassportAccountLoginFragmentV2 fragment) {
        return new AccountLoginCreatedAction(fragment);
    }

    @Override
    public void call(Object event) {
        fragment.onLoginClick((Void) event);
    }
}
