/*
 * Forwards each Void event from an RxJava stream to the login fragment's onForgetAccountClicked
 * handler.
 */
package com.meituan.epassport.libcore.modules.login;

import rx.functions.Action1;

final class LoginAgreementAction implements Action1 {
    private final EPassportLoginFragment epassportLoginFragment;

    private LoginAgreementAction(EPassportLoginFragment epassportLoginFragment) {
        this.epassportLoginFragment = epassportLoginFragment;
    }

    public static Action1 create(EPassportLoginFragment epassportLoginFragment) {
        return new LoginAgreementAction(epassportLoginFragment);
    }

    @Override
    public void call(Object event) {
        // The event carries no data, and the cast only fits the handler's Void parameter, so a
        // null event passes straight through.
        this.epassportLoginFragment.onForgetAccountClicked((Void) event);
    }
}
