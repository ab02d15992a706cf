/*
 * Forwards each Void event from an RxJava stream to the login fragment's onForgetTenantClicked
 * handler.
 */
package com.meituan.epassport.libcore.modules.login;

import rx.functions.Action1;

final class LoginForgotAction implements Action1 {
    private final EPassportLoginFragment epassportLoginFragment;

    private LoginForgotAction(EPassportLoginFragment epassportLoginFragment) {
        this.epassportLoginFragment = epassportLoginFragment;
    }

    public static Action1 create(EPassportLoginFragment epassportLoginFragment) {
        return new LoginForgotAction(epassportLoginFragment);
    }

    @Override
    public void call(Object event) {
        // The fragment stays reachable through this strong reference for as long as the action
        // itself is referenced.
        this.epassportLoginFragment.onForgetTenantClicked((Void) event);
    }
}
