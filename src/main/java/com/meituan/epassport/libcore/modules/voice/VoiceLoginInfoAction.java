/*
 * Binds a MobileLoginInfo to VoiceLoginPresenterImpl.retryVerify as an RxJava Action1. Each
 * emitted object is cast to a raw Map of parameters and handed to the presenter together with the
 * stored login info.
 */
package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.modules.login.model.MobileLoginInfo;

import java.util.Map;

import rx.functions.Action1;

final class VoiceLoginInfoAction implements Action1 {

    private final VoiceLoginPresenterImpl presenter;

    private final MobileLoginInfo loginInfo;
    private VoiceLoginInfoAction(VoiceLoginPresenterImpl presenter, MobileLoginInfo loginInfo) {
        this.presenter = presenter;
        this.loginInfo = loginInfo;
    }

    public static Action1 create(VoiceLoginPresenterImpl presenter, MobileLoginInfo loginInfo) {
        return new VoiceLoginInfoAction(presenter, loginInfo);
    }

    @Override
    public void call(Object params) {
        // Raw Map cast, so the entries are not type-checked here.
        presenter.retryVerify(loginInfo, (Map) params);
    }
}
