/*
 * Declares only what the find-password screen and its presenter must offer each other. The
 * presenter keeps a login and a part key through its setters, and other calls take them as
 * arguments.
 */
package com.meituan.epassport.modules.password;

/**
 * The find-password screen and its presenter (FindPassWordActivity, FindPassWordPresenter).
 */
public interface FindPasswordContract {

    /**
     * Adds no methods of its own, so a view needs only the verify callbacks it inherits.
     */
    interface View extends PasswordViews.PasswordVerifyView {
    }

    interface Presenter {

        void setLogin(String login);

        void setPartKey(String partKey);

        void requestMaskMobile(String partKey, String login);

        void sendSmsPassword(boolean isAutoSendSms);

        void sendSmsAccount(String partKey, String login);

        void verifySmsPassword(String verifyCode);

        void resetPasswordForAcc(String password);

        void resetPasswordForPhone(String password);

        void sendSmsCode(String mobile, String countryCode);

        void verifySmsCode(String verifyCode, String mobile, String countryCode);

        void unSubscribe();
    }
}
