package com.meituan.epassport.libcore.modules.bindphonev2;

import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.ui.BaseView;

public interface BindPhoneView extends BaseView {

    void onInitBindInfo(AccountInfoNew accountInfoNew, String token);

    /**
     * 验证码发送成功
     */
    void onSendSMSSuccess();

    /**
     * 验证码发送失败
     *
     * @param throwable 异常信息
     */
    void onSendSMSException(Throwable throwable);

    /**
     * 绑定成功
     *
     * @param interCode 区号
     * @param mobile    手机号
     */
    void onBindPhoneSuccess(String interCode, String mobile);

    /**
     * 绑定失败
     *
     * @param throwable 异常信息
     */
    void onBindPhoneException(Throwable throwable);

    /**
     * 点击跳过
     */
    void onSkipBind();

}
