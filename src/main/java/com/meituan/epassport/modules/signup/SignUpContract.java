package com.meituan.epassport.modules.signup;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.User;

/**
 * 手机号码注册
 */
@Deprecated
public interface SignUpContract {
    /**
     * Implementations report results back through SignUpView. unsubscribe releases the requests
     * they started, so call it when the view is torn down.
     */
    public interface SignUpPresenter {
        /**
         * 发送短信验证码
         *
         * @param cellPhone
         * @param interCode
         */
        void sendSmsCode4(String cellPhone, String interCode);

        /**
         * 校验短信验证码
         *
         * @param smsCode
         * @param cellPhone
         * @param interCode
         */
        void verifySmsCode2(String smsCode, String cellPhone, String interCode);

        /**
         * 密码注册
         *
         * @param login
         * @param password
         */
        void signUpWithPassword(String login, String password);

        /**
         * 短信注册
         *
         * @param interCode
         * @param cellPhone
         * @param smsCode
         * @param password
         */
        void signUpWithSmsCode(String interCode, String cellPhone, String smsCode, String password);

        /**
         * 手机号一键注册
         *
         * @param cellPhone
         * @param interCode
         * @param smsCode
         */
        void signUpByMobile(String cellPhone, String interCode, String smsCode);

        /**
         * 资源释放
         */
        void unsubscribe();
    }

    /**
     * For sign-up requests, signUpFailure is called right after handleThrowable. SMS send and
     * verify errors reach only handleThrowable.
     */
    public interface SignUpView extends BaseView {

        /**
         * 验证码倒计时60s
         */
        void countdownMsgCode();

        /**
         * 注册成功
         *
         * @param user
         */
        void signUpSuccess(User user);

        /**
         * 显示下一页
         */
        void showNextPager();
        /**
         * 注册失败
         *
         * @param throwable
         */
        void signUpFailure(Throwable throwable);

        /**
         * 异常处理
         *
         * @param e
         */
        void handleThrowable(Throwable e);
    }

    public interface Presenter {
        void sendSmsCode(String phone, String internationalCode);

        void verifySmsCode(String smsCode, String phone, String internationalCode);

        void signUp(String email, String pwd);

        void signUp(String countryCode, String phone, String verifyCode, String pwd);

        void mobilesignUp(String phone, String internationalCode, String verifyCode);

        void unSubscribe();
    }
}
