/*
 * Declares the two sides of an account-and-password login. The presenter receives an
 * AccountLoginInfo and starts the login. It reports back to the view through callbacks for
 * success, failure, a password-change redirect, SMS verification, error upload and saving account
 * or password details. The view also supplies an int through getBehaviorMark.
 */
package com.meituan.epassport.modules.login;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.ErrorInfo;

@Deprecated
public interface AccountLoginContract {

    interface AccountLoginView extends BaseView {

        void saveAccountInfo(User user);

        void loginSuccess(User user);

        void redirectToChangePwd(int status);

        void loginFailure(Throwable t);

        void uploadErrorEnvelope(ErrorInfo errorInfo);

        void startSmsVerifyActivity(String token, String scene, String ticket, String inCode, String loginName, String mobile);

        void savePwdInfo(AccountLoginInfo info);

        int getBehaviorMark();

    }

    interface AccountLoginPresenter {

        void loginByAccount(AccountLoginInfo accountLoginInfo);

        void startAccountLogin();

    }
}
