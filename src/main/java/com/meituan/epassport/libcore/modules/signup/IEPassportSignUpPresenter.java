package com.meituan.epassport.libcore.modules.signup;

import com.meituan.epassport.libcore.ui.IBasePresenter;

public interface IEPassportSignUpPresenter extends IBasePresenter {
    /**
     * 发送短信验证码
     *
     * @param interCode interCode
     * @param mobile    mobile
     */
    void sendSms(int interCode, String mobile);

    /**
     * 账号注册
     *
     * @param interCode
     * @param mobile
     * @param smsCode
     */
    void signUp(int interCode, String mobile, String smsCode);

    /**
     * Same as the five-argument form with an empty extChannel; the three-argument form also fixes
     * verifyType to "SMS".
     */
    void signUp(int interCode, String mobile, String smsCode, String verifyType);

    /**
     * @param interCode
     * @param mobile
     * @param smsCode
     * @param verifyType
     * @param extChannel 业务来源
     */
    void signUp(int interCode, String mobile, String smsCode, String verifyType, String extChannel);
}
