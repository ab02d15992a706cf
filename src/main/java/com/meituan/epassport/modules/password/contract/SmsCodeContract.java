/*
 * View contract for SMS code checks: verify success or failure, a countdown trigger, and a
 * callback for a failed send.
 */
package com.meituan.epassport.modules.password.contract;

import android.support.v4.app.FragmentActivity;

public interface SmsCodeContract {

    interface SmsCodeView extends LoadingView2 {

        FragmentActivity getFragmentActivity();

        void onVerifySuccess();

        void onVerifyFail(Throwable t);

        void countDown();

        void sendSmsCodeFail(Throwable t);


    }

}
