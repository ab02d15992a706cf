/*
 * View contract for showing a masked mobile number, then sending and verifying an SMS code, with a
 * success and a failure callback for each step and a host activity.
 */
package com.meituan.epassport.modules.password.contract;

import android.support.v4.app.FragmentActivity;

public interface MaskMobileContract {

    interface MaskMobileView extends LoadingView2 {

        FragmentActivity getFragmentActivity();

        void onRequestMaskMobile(String maskMobile);

        void onRequestMaskMobileFail(Throwable t);

        void onSendSms();

        void onSendSmsFail(Throwable t);

        void onVerifySuccess();

        void onVerifyFail(Throwable t);

    }
}
