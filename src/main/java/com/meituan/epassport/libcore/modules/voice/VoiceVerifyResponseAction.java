/*
 * Turns VoiceLoginPresenterImpl.onVerifySuccess into an RxJava Action1. Each emitted object is
 * cast to BizApiResponse and handed to the presenter, whose reference is fixed when create builds
 * the instance.
 */
package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Action1;

final class VoiceVerifyResponseAction implements Action1 {

    private final VoiceLoginPresenterImpl presenter;

    private VoiceVerifyResponseAction(VoiceLoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(VoiceLoginPresenterImpl presenter) {
        return new VoiceVerifyResponseAction(presenter);
    }

    @Override
    public void call(Object response) {
        presenter.onVerifySuccess((BizApiResponse) response);
    }
}
