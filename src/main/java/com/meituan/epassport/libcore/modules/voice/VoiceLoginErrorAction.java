/*
 * Adapts VoiceLoginPresenterImpl.onLoginError to an RxJava Action1 so that a subscription's error
 * callback reaches the presenter. Each emitted object is cast to Throwable first.
 */
package com.meituan.epassport.libcore.modules.voice;

import rx.functions.Action1;

final class VoiceLoginErrorAction implements Action1 {

    private final VoiceLoginPresenterImpl presenter;

    private VoiceLoginErrorAction(VoiceLoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(VoiceLoginPresenterImpl presenter) {
        return new VoiceLoginErrorAction(presenter);
    }

    @Override
    public void call(Object throwable) {
        // A non-Throwable argument fails here with a ClassCastException.
        presenter.onLoginError((Throwable) throwable);
    }
}
