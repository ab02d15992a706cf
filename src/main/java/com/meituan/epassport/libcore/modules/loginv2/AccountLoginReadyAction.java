/*
 * Adapts an RxJava Action1 so each emitted event goes to the account login fragment's
 * onForgetClick; the cast to Void throws ClassCastException for any other value type.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import rx.functions.Action1;

final class AccountLoginReadyAction implements Action1 {
    private final EPassportAccountLoginFragmentV2 fragment;

    private AccountLoginReadyAction(EPassportAccountLoginFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(EPassportAccountLoginFragmentV2 fragment) {
        return new AccountLoginReadyAction(fragment);
    }

    @Override
    public void call(Object event) {
        fragment.onForgetClick((Void) event);
    }
}
