package com.meituan.epassport.libcore.modules.signup;

import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.libcore.ui.IView;

/**
 * The presenter calls these on the main thread, each time after hiding the loading indicator.
 */
public interface IEPassportSignUpView extends IView {
    /**
     * 短信发送成功
     */
    void onSendSmsSuccess();

    /**
     * 短信发送失败
     *
     * @param e
     */
    void onSendSmsFailed(Throwable e);

    /**
     * 注册成功
     *
     * @param data TokenBaseModel
     */
    void onSignUpSuccess(TokenBaseModel data);

    /**
     * 注册失败
     *
     * @param e
     */
    void onSignUpFailed(Throwable e);
}
