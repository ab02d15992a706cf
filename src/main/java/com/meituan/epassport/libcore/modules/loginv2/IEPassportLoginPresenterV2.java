/*
 * Declares the login actions a presenter offers: account-and-password login, SMS or voice code
 * sending, and phone-code login, each with a variant that also passes a WX code and state for
 * binding.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface IEPassportLoginPresenterV2 extends IBasePresenter {
    void accountLogin(String inputAccountName, String inputPwd, boolean shouldSaveName);

    void accountLoginAndBindWX(String inputAccountName, String inputPwd, boolean shouldSaveName, String wxCode, String wxState);

    void sendSmsCode(int interCode, String phoneNumber);

    void sendVoiceCode(int interCode, String phoneNumber);

    void mobileLogin(int interCode, String phoneNumber, String captcha);

    /**
     * This overload adds a loginToken, sent along with the country code, phone number and captcha.
     */
    void mobileLogin(int interCode, String phoneNumber, String captcha, String loginToken);

    void mobileLoginAndBindWX(int interCode, String phoneNumber, String captcha, String wxCode, String wxState);

    void mobileLoginAndBindWX(int interCode, String phoneNumber, String captcha, String wxCode, String wxState, String loginToken);
}
