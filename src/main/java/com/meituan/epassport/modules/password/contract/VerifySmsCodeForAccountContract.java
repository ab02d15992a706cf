/*
 * Screen and presenter for verifying an account by SMS: the presenter fetches a masked mobile,
 * sends a code and verifies it. Each of these three calls has a matching success and failure
 * callback on the view, and each call takes a string map.
 */
package com.meituan.epassport.modules.password.contract;

import android.support.v4.app.FragmentActivity;

import java.util.Map;

public interface VerifySmsCodeForAccountContract {

    interface View extends FindPasswordBaseView {
        void onRequestMaskMobile(String maskMobile);
        void onRequestMaskMobileFail(Throwable throwable);
        void onSendSms();
        void onSendSmsFail(Throwable throwable);
        void onVerifySuccess();
        void onVerifyFail(Throwable throwable);
        FragmentActivity getFragmentActivity();
    }

    interface Presenter {
        void requestMaskMobile(Map<String,String> param);
        void sendSmsForAccount(Map<String,String> param);
        void verifySmsCode(Map<String,String> param);
        void onDestroy();
    }
}
