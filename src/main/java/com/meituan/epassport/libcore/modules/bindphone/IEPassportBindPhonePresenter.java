/*
 * Presenter contract for phone binding: query the bind state, send SMS codes to the old or a new
 * number, verify the old number, then bind.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface IEPassportBindPhonePresenter extends IBasePresenter {

    void queryBindState();

    void verifyOldPhoneBySms(int interCode, String mobile, String smsCode);

    void sendSMSCaptchaToOldPhone(int interCode, String mobile);

    void sendSMSCaptcha(int interCode, String mobile);

    void bindMobile(int interCode, String mobile, String smsCode, int type);

}
