/*
 * Main-thread callbacks for the voice login presenter: a success and a failure method each for the
 * login request and the voice-code request.
 */
package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.libcore.ui.IView;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;

/**
 * 语音登录的界面
 */
public interface IEPassportVoiceLoginView extends IView {
    void onLoginSuccess(User user);

    void onLoginFailed(Throwable e);

    void onVoiceVerifyFailed(Throwable e);

    void onVoiceVerifySuccess(SendSmsResult result);
}
