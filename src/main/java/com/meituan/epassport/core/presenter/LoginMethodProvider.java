/*
 * Gives the login screen one interface for each login method: account and password, mobile and SMS
 * code, and sending an SMS code. Each implementation gets its presenter from
 * `LoginPresenterFactory` in its constructor. `invoke` starts a request, `onPause` cancels running
 * requests, and `onDestroy` detaches the presenter from its owner.
 */
package com.meituan.epassport.core.presenter;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.extra.UiUtils;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

/**
 * @param <T> the types of args
 */
public interface LoginMethodProvider<T> {

    /**
     * Start to login.
     *
     * @param info arguments
     */
    void invoke(T info);

    void onPause();

    void onDestroy();

    /**
     * Account-and-password login backed by the presenter the factory picks for the owner's mode.
     */
    class Account implements LoginMethodProvider<AccountLoginInfo> {

        private AbsAccountPresenter accountPresenter;

        public Account(ViewControllerOwner<BizApiResponse<User>> bizCallback) {
            accountPresenter = LoginPresenterFactory.produceAccountPresenter(bizCallback);
        }

        @Override
        public void invoke(AccountLoginInfo info) {
            UiUtils.checkMainThread();
            // An empty login or password returns silently without a request and without an error
            // to the owner.
            if (UiUtils.isAnyEmpty(new CharSequence[]{info.getLogin(), info.getPassword()})) {
                return;
            }
            accountPresenter.execute(info);
        }

        @Override
        public void onPause() {
            // Only cancels subscriptions, so the same presenter can run again after the screen
            // resumes.
            accountPresenter.unSubscribe();
        }

        @Override
        public void onDestroy() {
            if (accountPresenter != null) {
                accountPresenter.onDestroy();
            }
        }
    }

    /**
     * Mobile login: `invoke` needs both the number and the SMS code before calling
     * `execute(MobileLoginInfo)`.
     */
    class Mobile implements LoginMethodProvider<MobileLoginInfo> {

        private AbsMobilePresenter mobilePresenter;

        public Mobile(ViewControllerOwner<BizApiResponse<User>> bizCallback) {
            mobilePresenter = LoginPresenterFactory.produceMobilePresenter(bizCallback);
        }

        @Override
        public void invoke(MobileLoginInfo info) {
            UiUtils.checkMainThread();
            // If either the number or the code is empty, nothing is sent and no callback fires.
            if (UiUtils.isAnyEmpty(new CharSequence[]{info.getMobile(), info.getSmsCode()})) {
                return;
            }
            mobilePresenter.execute(info);
        }

        @Override
        public void onPause() {
            mobilePresenter.unSubscribe();
        }

        @Override
        public void onDestroy() {
            if (mobilePresenter != null) {
                mobilePresenter.onDestroy();
            }
        }
    }

    /**
     * Requests an SMS code. Unlike the other two providers, it forwards the info without any
     * emptiness check.
     */
    class Message implements LoginMethodProvider<RetrieveInfo> {

        private AbsSendSMSPresenter<SendSmsResult, RetrieveInfo> sendSMSPresenter;

        public Message(ViewControllerOwner<SendSmsResult> callback) {
            sendSMSPresenter = LoginPresenterFactory.produceSendSMSPresenter(callback);
        }

        @Override
        public void invoke(RetrieveInfo info) {
            UiUtils.checkMainThread();
            // The info argument is forwarded to the presenter for this request.
            sendSMSPresenter.execute(info);
        }

        @Override
        public void onPause() {
            // Clears subscriptions and dismisses loading; the presenter stays usable.
            sendSMSPresenter.unSubscribe();
        }

        @Override
        public void onDestroy() {
            if (sendSMSPresenter != null) {
                sendSMSPresenter.onDestroy();
            }
        }
    }


}
