/*
 * Callbacks the phone-binding presenter drives on its view. Each request (verify old phone, send a
 * code to the old phone, send a code, bind, query bind state) has a success and a failure method,
 * and each failure method carries the error.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import com.meituan.epassport.libcore.ui.IView;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;

import java.util.Map;

public interface IEPassportBindPhoneView extends IView {

    void onVerifyOldPhoneBySmsSuccess();

    void onVerifyOldPhoneBySmsFailed(Throwable throwable);

    void onSendSMSCaptchaToOldPhoneSuccess();

    void onSendSMSCaptchaToOldPhoneFailed(Throwable throwable);

    void onSendSMSCaptchaSuccess();

    void onSendSMSCaptchaFailed(Throwable throwable);

    void onBindPhoneSuccess(String interCode, String mobile);

    void onBindPhoneFailed(Throwable throwable);

    void onQueryBindStateSuccess(BizInfoResult result);

    void onQueryBindStateFailed(Throwable throwable);

    void onCurrentAccountAlreadyBinded(Map<String,String> mobileParts, String mobile);
}
