/*
 * View callbacks that report the outcomes of account login, SMS sending, and the WeChat token and
 * user-info requests.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.libcore.ui.BaseView;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.User;

@Deprecated
public interface LoginView extends BaseView {

    void onLoginSuccess(User user);

    void onLoginFailed(Throwable e);

    /**
     * 发送短信
     */
    void onSendSmsSuccess();
    /**
     * Receives the error that made SMS sending fail, and pairs with onSendSmsSuccess.
     */
    void onSendSmsFailed(Throwable e);

    void onWXLoginFail(Throwable e);
    void onWXIconVisible(boolean visible);
    /**
     * Delivers the WeChat access token that was obtained, while the failure counterpart takes no
     * argument.
     */
    void onWXGetTokenSuccess(String access_token);
    void onWXGetTokenFailed();
    void onWXUserInfoSuccess(WXUserInfo wxUserInfo);
    void onWXUserInfoFail();



}
