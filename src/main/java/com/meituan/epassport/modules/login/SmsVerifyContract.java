package com.meituan.epassport.modules.login;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.User;

/**
 * The SMS verification step of a sign-in: the screen shows the countdown and the result, the
 * presenter sends the code and signs in with it.
 */
public interface SmsVerifyContract {

    interface SmsVerifyView extends BaseView {

        int getBehavior();

        void smsAlreadySend();

        void countdown(int time);

        void loginSuccess(User user);

        void loginFailed(Throwable error);
    }

    interface VerifyPresenter {

        void sendSmsForPassword(String login, String partKey, String partType, String bgSource);

        void loginWithSms(String login, String password, String smsCode, String partKey, String partType, String bgSource);

        void startVerify();

        void unsubscribe();
    }

    interface Presenter {

        void sendSmsPassword(String userName, String partKey);

        void sendSmsPassword(String userName, String partKey, String partType, String dynamicBackgroundSource);

        void verifyAndLogin(String userName, String token, String smsCode, String partKey);

        void verifyAndLogin(String userName, String token, String smsCode, String partKey, String partType, String dynamicBackgroundSource);

        void unSubscribe();
    }
}
