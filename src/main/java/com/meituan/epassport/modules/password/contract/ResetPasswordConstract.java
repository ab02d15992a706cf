/*
 * Pairs a password-reset screen with a presenter offering two reset calls, one by mobile, each
 * taking a parameter map.
 */
package com.meituan.epassport.modules.password.contract;

import java.util.Map;

public interface ResetPasswordConstract {

    interface View extends FindPasswordBaseView{
        void resetSuccess();

        void resetFail(Throwable throwable);
    }

    interface Presenter {
        void resetPassword(Map<String, String> param);
        void resetPasswordByMobile(Map<String, String> param);
        void onDestroy();
    }
}
