/*
 * Callbacks for the sub-account sign-up screen: on success, the data of the account it made, and
 * on failure, the error.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.libcore.ui.BaseView;

/**
 * What EPassportRegisterSubAccountFragment reports to its screen.
 */
public interface RegisterSubAccountView extends BaseView {

    void onRegisterSubAccSuccess(SubAccountBean signUpResp);

    void onRegisterSubAccFailed(Throwable e);
}
