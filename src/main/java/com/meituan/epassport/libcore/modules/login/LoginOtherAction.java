/*
 * Forwards each Void event from an RxJava stream to the login fragment's onWxLoginClicked handler.
 */
package com.meituan.epassport.libcore.modules.login;

import rx.functions.Action1;

final class LoginOtherAction implements Action1 {
    private final EPassportLoginFragment epassportLoginFragment;

    private LoginOtherAction(EPassportLoginFragment epassportLoginFragment) {
        this.epassportLoginFragment = epassportLoginFragment;
    }

    public static Action1 create(EPassportLoginFragment epassportLoginFragment) {
        return new LoginOtherAction(epassportLoginFragment);
    }

    @Override
    public void call(Object event) {
        // Void has no usable instances besides null, so in practice the event passed on is null.
        this.epassportLoginFragment.onWxLoginClicked((Void) event);
    }
}
