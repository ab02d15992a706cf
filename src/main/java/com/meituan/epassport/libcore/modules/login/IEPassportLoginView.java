/*
 * Callbacks the login presenter drives on the view: SMS send and login outcomes with the User, WX
 * token results, WX icon visibility, WX login failure, and fetched WX user info.
 */
package com.meituan.epassport.libcore.modules.login;

import com.meituan.epassport.libcore.ui.IView;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.User;

public interface IEPassportLoginView extends IView {

    void onSendSmsSuccess();

    void onSendSmsFailed(Throwable e);

    void onLoginSuccess(User user);

    void onLoginFailed(Throwable e);

    void onWXGetTokenSuccess(String thirdPlatformToken);

    void onWXGetTokenFailed();

    void onWXIconVisible(boolean isShowIcon);

    void onWXLoginFail(Throwable e);

    void onWXUserInfoFail();

    void onWXUserInfoSuccess(WXUserInfo wxUserInfo);
}
