/*
 * Declares the callbacks a change-password view receives and the presenter calls it needs to start
 * a password change and cancel pending work.
 */
package com.meituan.epassport.modules.reset.password;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;

public interface ChangePwdContract {
    interface View extends BaseView {
        void changeSuccess();

        void changeFailed(BizApiResponse<IntResult> result);
    }

    interface Presenter {
        void changePassword(String oldPwd, String newPwd);

        void unSubscribe();
    }
}
