/*
 * Screen and presenter for SMS verification by tenant id and phone, plus a verify call that takes
 * an account instead of a phone. The view exposes countDown and sendSmsCodeFail for sending, and
 * separate verify outcomes.
 */
package com.meituan.epassport.modules.password.contract;

import android.support.v4.app.FragmentActivity;

public interface VerifySmsContract {

    interface View extends FindPasswordBaseView {

        void countDown();

        void sendSmsCodeFail(Throwable throwable);

        void onVerifySuccess();

        void onVerifyFail(Throwable throwable);

        FragmentActivity getFragmentActivity();
    }

    interface Presenter {
        void sendSmsCode(String tenantId, String phone);

        void verifySmsCode(String tenantId, String phone, String smsCode);

        void ngVerifySmsCode(String tenantId, String account, String smsCode);

        void onDestroy();
    }
}
