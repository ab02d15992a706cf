/*
 * View callbacks for an account lookup: success delivers an AccInfo, failure passes on the error.
 */
package com.meituan.epassport.modules.password.contract;

import com.meituan.epassport.modules.password.model.AccInfo;

public interface AccountContract {


    interface AccountView extends LoadingView2 {


        void onAccountInfo(AccInfo accInfo);

        void onAccountInfoFail(Throwable throwable);


    }

}
