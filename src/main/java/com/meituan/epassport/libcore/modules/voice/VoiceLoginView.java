/*
 * Callbacks a voice-login view receives on top of BaseView. There is one success and one failure
 * method for voice verification, and one of each for login.
 */
package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.libcore.ui.BaseView;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;

public interface VoiceLoginView extends BaseView {

    void onVoiceVerifySuccess(SendSmsResult verifyResult);

    void onVoiceVerifyFailed(Throwable throwable);

    void onLoginSuccess(User user);

    void onLoginFailed(Throwable throwable);

}
