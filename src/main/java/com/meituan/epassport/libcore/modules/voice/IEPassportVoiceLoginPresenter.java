/*
 * Two requests built from a MobileLoginInfo: one sends a voice verification code and one logs in
 * with a received code.
 */
package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.libcore.ui.IBasePresenter;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;

public interface IEPassportVoiceLoginPresenter extends IBasePresenter {
    void voiceLogin(MobileLoginInfo info);

    void mobileVoiceVerify(MobileLoginInfo info);
}
