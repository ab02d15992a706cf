/*
 * View callbacks for WX login: login success with User or failure, third-platform token results,
 * icon visibility, and fetched WX user info.
 */
package com.meituan.epassport.libcore.modules.loginbywx;

import com.meituan.epassport.libcore.ui.IView;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.User;

public interface IEPassportWXLoginView extends IView {

    void onWXLoginSuccess(User user);

    void onWXLoginFailed(Throwable e);

    void onWXGetTokenSuccess(String thirdPlatformToken);

    void onWXGetTokenFailed();

    void onWXLoginFail(Throwable e);

    void onWXIconVisible(boolean isShowIcon);

    void onWXUserInfoFail();

    void onWXUserInfoSuccess(WXUserInfo wxUserInfo);

}
