/*
 * Callbacks that SignUpPresenterImpl calls on the main thread, each after hiding its loading
 * indicator.
 */
package com.meituan.epassport.libcore.modules.signup;

import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.libcore.ui.BaseView;

public interface SignUpView extends BaseView {

    /**
     * 发送短信验证码成功
     */
    void onSendSmsSuccess();

    /**
     * 发送短信验证码失败
     * @param throwable 错误信息
     */
    void onSendSmsFailed(Throwable throwable);

    /**
     * 注册成功
     * @param tokenBaseModel 注册接口返回的数据
     */
    void onSignUpSuccess(TokenBaseModel tokenBaseModel);

    /**
     * Receives the error that remains after the verification-retry handling.
     */
    void onSignUpFailed(Throwable throwable);
}
