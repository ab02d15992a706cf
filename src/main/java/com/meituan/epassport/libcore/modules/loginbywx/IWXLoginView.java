package com.meituan.epassport.libcore.modules.loginbywx;

import com.meituan.epassport.libcore.ui.BaseView;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.User;

/**
 * Callbacks from WXLoginPresenter. Token and user-info results come from the broadcast receiver,
 * and login results from the server call.
 */
public interface IWXLoginView extends BaseView {

  /**
   * 切换入口图标显示
   *
   * @param visible 为真显示
   */
  void onWXIconVisible(boolean visible);

  /**
   * 登录成功
   *
   * @param data 登录的user
   */
  void onWXLoginSuccess(User data);

  /**
   * 登录失败
   *
   * @param throwable 异常对象
   */
  void onWXLoginFail(Throwable throwable);

  /**
   * 微信获取token成功
   *
   * @param ticket ticket
   */
  void onWXGetTokenSuccess(String ticket);

  /**
   * 微信获取token失败
   */
  void onWXGetTokenFailed();

  /**
   * 微信获取userInfo成功
   *
   * @param wxUserInfo 微信用户信息
   */
  void onWXUserInfoSuccess(WXUserInfo wxUserInfo);

  /**
   * 微信获取userInfo失败
   */
  void onWXUserInfoFail();
}
