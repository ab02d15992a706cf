/*
 * Exposes VoiceLoginPresenterImpl.checkResponse as an RxJava Func1, so a chain can map each
 * BizApiResponse to the presenter's result. An item of another type fails at the cast.
 */
package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.network.model.BizApiResponse;

import rx.functions.Func1;

final class VoiceLoginResponseFunc implements Func1 {

    private final VoiceLoginPresenterImpl presenter;

    private VoiceLoginResponseFunc(VoiceLoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(VoiceLoginPresenterImpl presenter) {
        return new VoiceLoginResponseFunc(presenter);
    }

    @Override
    public Object call(Object response) {
        return presenter.checkResponse((BizApiResponse) response);
    }
}
