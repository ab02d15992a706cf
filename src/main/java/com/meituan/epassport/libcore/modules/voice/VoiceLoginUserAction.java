/*
 * Forwards each emitted User to VoiceLoginPresenterImpl.onLoginSuccess through an RxJava Action1,
 * so a subscription's success callback reaches the presenter. The item is cast to User before the
 * call.
 */
package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.modules.login.model.User;

import rx.functions.Action1;

final class VoiceLoginUserAction implements Action1 {

    private final VoiceLoginPresenterImpl presenter;

    private VoiceLoginUserAction(VoiceLoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(VoiceLoginPresenterImpl presenter) {
        return new VoiceLoginUserAction(presenter);
    }

    @Override
    public void call(Object user) {
        presenter.onLoginSuccess((User) user);
    }
}
