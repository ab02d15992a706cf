/*
 * Forwards each Void event from an RxJava stream to the login fragment's onCloseClicked handler.
 */
package com.meituan.epassport.libcore.modules.login;

import rx.functions.Action1;

final class LoginRegisterAction implements Action1 {
    private final EPassportLoginFragment epassportLoginFragment;

    private LoginRegisterAction(EPassportLoginFragment epassportLoginFragment) {
        this.epassportLoginFragment = epassportLoginFragment;
    }

    public static Action1 create(EPassportLoginFragment epassportLoginFragment) {
        return new LoginRegisterAction(epassportLoginFragment);
    }

    @Override
    public void call(Object event) {
        // The event is cast only to fit the handler's signature, and its value is not used here in
        // any other way.
        this.epassportLoginFragment.onCloseClicked((Void) event);
    }
}
