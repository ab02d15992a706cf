/*
 * Pairs a screen that receives an AccInfo result or its error with a presenter that fetches it
 * from a parameter map and is released by onDestroy.
 */
package com.meituan.epassport.modules.password.contract;

import com.meituan.epassport.modules.password.model.AccInfo;

import java.util.Map;

public interface AccountInfoListContract {

    interface View extends FindPasswordBaseView {
        void onAccountInfo(AccInfo accInfo);

        void onAccountInfoFail(Throwable throwable);
    }

    interface Presenter {
        void getAccountInfo(Map<String, String> param);

        void onDestroy();
    }
}
