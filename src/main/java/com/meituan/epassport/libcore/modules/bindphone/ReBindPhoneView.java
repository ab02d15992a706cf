/*
 * Defines the callbacks a presenter uses to report the rebind flow: sending codes to the old and
 * new phone, verifying the old phone, and binding, each as a success and failure pair. It also
 * reports an already-bound conflict that returns the request map so it can be sent again.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import com.meituan.epassport.libcore.ui.BaseView;

import java.util.Map;

public interface ReBindPhoneView extends BaseView {

    void onSendSMSCaptchaToOldPhoneSuccess();

    void onSendSMSCaptchaToOldPhoneFailed(Throwable throwable);

    void onSendSMSCaptchaSuccess();

    void onSendSMSCaptchaFailed(Throwable throwable);

    void onVerifyOldPhoneBySmsSuccess();

    void onVerifyOldPhoneBySmsFailed(Throwable throwable);

    void onCurrentAccountAlreadyBinded(Map<String, String> requestBindPhoneMap, String bindPhone);

    void onBindPhoneSuccess(String areaCode, String phone);

    void onBindPhoneFailed(Throwable error);
}
