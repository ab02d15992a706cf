/*
 * Forwards each Void event from an RxJava stream to the login fragment's onRegisterTextClicked
 * handler.
 */
package com.meituan.epassport.libcore.modules.login;

import rx.functions.Action1;

final class LoginWechatAction implements Action1 {
    private final EPassportLoginFragment epassportLoginFragment;

    private LoginWechatAction(EPassportLoginFragment epassportLoginFragment) {
        this.epassportLoginFragment = epassportLoginFragment;
    }

    public static Action1 create(EPassportLoginFragment epassportLoginFragment) {
        return new LoginWechatAction(epassportLoginFragment);
    }

    @Override
    public void call(Object event) {
        // Each call leads to exactly one handler call, with no debouncing or filtering here.
        this.epassportLoginFragment.onRegisterTextClicked((Void) event);
    }
}
