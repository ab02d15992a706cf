/*
 * Forwards each Void event from an RxJava stream to the login fragment's onLoginClicked handler.
 */
package com.meituan.epassport.libcore.modules.login;

import rx.functions.Action1;

final class LoginSubmitAction implements Action1 {
    private final EPassportLoginFragment epassportLoginFragment;

    private LoginSubmitAction(EPassportLoginFragment epassportLoginFragment) {
        this.epassportLoginFragment = epassportLoginFragment;
    }

    public static Action1 create(EPassportLoginFragment epassportLoginFragment) {
        return new LoginSubmitAction(epassportLoginFragment);
    }

    @Override
    public void call(Object event) {
        // This runs on whichever thread emits the event, so any thread switch has to be set up on
        // the stream.
        this.epassportLoginFragment.onLoginClicked((Void) event);
    }
}
