/*
 * Pairs the callbacks a login screen must offer with the actions that drive them. LoginPresenter
 * implements Presenter and calls back into View for SMS verification, a weak-password redirect,
 * success or failure, saving the account and the resend countdown. showProgress, which the
 * presenter also calls, is inherited from BaseView.
 */
package com.meituan.epassport.modules.login;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.User;

/**
 * 该类已废弃
 */
@Deprecated
@SuppressWarnings("unused")
public interface LoginContract {

    interface View extends BaseView {

        /**
         * Opened when the server requires SMS verification for an account login; maskMobile comes
         * from the server error.
         */
        void startSmsVerifyActivity(String account, String password, String maskMobile, String partKey);

        void redirectToChangePwd();

        void loginSuccess(User user);

        void loginFailure(Throwable e);

        void saveAccountInfo(User user);

        void saveAccountToHistory(String account);

        void smsAlreadySend();

        /**
         * Receives the seconds left, from 60 down to 0, once per second.
         */
        void countdown(int time);
    }

    interface Presenter {

        void doLoginWithAccount(final AccountLoginInfo accountLoginInfo);

        void doLoginWithMobile(final MobileLoginInfo mobileLoginInfo);

        void sendRetrieveCode(final RetrieveInfo retrieveInfo);

        void unSubscribe();
    }

}
