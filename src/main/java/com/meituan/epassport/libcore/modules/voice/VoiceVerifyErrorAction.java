/*
 * Passes each Throwable from an RxJava error callback to VoiceLoginPresenterImpl.onVerifyFailure.
 * The Action1 keeps only the presenter supplied to create and casts its argument before calling.
 */
package com.meituan.epassport.libcore.modules.voice;

import rx.functions.Action1;

final class VoiceVerifyErrorAction implements Action1 {

    private final VoiceLoginPresenterImpl presenter;

    private VoiceVerifyErrorAction(VoiceLoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(VoiceLoginPresenterImpl presenter) {
        return new VoiceVerifyErrorAction(presenter);
    }

    @Override
    public void call(Object throwable) {
        presenter.onVerifyFailure((Throwable) throwable);
    }
}
