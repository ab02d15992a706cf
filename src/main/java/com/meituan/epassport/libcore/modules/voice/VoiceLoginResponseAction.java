/*
 * Routes each emitted item to VoiceLoginPresenterImpl.onLoginResponse as an RxJava Action1,
 * casting it to BizApiResponse first. The adapter holds only the presenter reference given to
 * create.
 */
package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class VoiceLoginResponseAction implements Action1 {

    private final VoiceLoginPresenterImpl presenter;

    private VoiceLoginResponseAction(VoiceLoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(VoiceLoginPresenterImpl presenter) {
        return new VoiceLoginResponseAction(presenter);
    }

    @Override
    public void call(Object response) {
        presenter.onLoginResponse((BizApiResponse) response);
    }
}
