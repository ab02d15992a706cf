/*
 * Wraps VoiceLoginPresenterImpl.onVerifyError as an RxJava Func1 that carries a fixed
 * MobileLoginInfo. An error-mapping step can then turn each Throwable into whatever value the
 * presenter returns for that login.
 */
package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.modules.login.model.MobileLoginInfo;

import rx.functions.Func1;

final class VoiceLoginErrorFunc implements Func1 {

    private final VoiceLoginPresenterImpl presenter;

    /**
     * Captured once in create and passed unchanged to every call.
     */
    private final MobileLoginInfo loginInfo;

    private VoiceLoginErrorFunc(VoiceLoginPresenterImpl presenter, MobileLoginInfo loginInfo) {
        this.presenter = presenter;
        this.loginInfo = loginInfo;
    }

    public static Func1 create(VoiceLoginPresenterImpl presenter, MobileLoginInfo loginInfo) {
        return new VoiceLoginErrorFunc(presenter, loginInfo);
    }

    @Override
    public Object call(Object throwable) {
        return presenter.onVerifyError(loginInfo, (Throwable) throwable);
    }
}
