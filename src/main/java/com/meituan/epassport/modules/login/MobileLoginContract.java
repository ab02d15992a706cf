/*
 * Declares the two sides of mobile-number login. The presenter takes a RetrieveInfo, which carries
 * no SMS code, and a MobileLoginInfo, which does. It answers the view through callbacks for the
 * sent notice, countdown ticks, success, failure and the password-change redirect. onPause lets
 * the host tell the presenter that it is pausing.
 */
package com.meituan.epassport.modules.login;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RetrieveInfo;
import com.meituan.epassport.modules.login.model.User;

@Deprecated
public interface MobileLoginContract {
    interface MobileLoginView extends BaseView {

        void smsAlreadySend();

        void saveAccountInfo(User user);

        void loginSuccess(User user);

        void redirectToChangePwd(int status);

        void loginFailure(Throwable t);

        void countdown(int num);

        int getBehaviorMark();

    }

    interface MobileLoginPresenter {

        void loginByMobile(MobileLoginInfo mobileLoginInfo);

        void retrieveByMobile(RetrieveInfo info);

        void startMobileLogin();

        /**
         * Called by the host at pause time; what the presenter stops or keeps is left to the
         * implementation.
         */
        void onPause();
    }
}
