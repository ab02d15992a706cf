/*
 * Screen and presenter for the step that sends an SMS given a tenant id and account, reporting
 * success or failure back to the view.
 */
package com.meituan.epassport.modules.password.contract;

import android.support.v4.app.FragmentActivity;

public interface VerifyTenantAndAccountContract {

    interface View extends FindPasswordBaseView {
        void onVerifySuccess();

        void onVerifyFail(Throwable throwable);

        FragmentActivity getFragmentActivity();
    }

    interface Presenter {
        void sendSmsByTenantAndAccount(String tenantId, String account);

        void onDestroy();
    }
}
