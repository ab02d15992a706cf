package com.meituan.doraemon.api.account;

import android.support.annotation.NonNull;

/**
 * 账号系统接口
 */
public interface IAccountProvider {

    /**
     * 是否登录
     *
     * @return
     */
    boolean isLogin();

    /**
     * 获取userid
     *
     * @return
     */
    String getUserId();

    /**
     * 获取登录之后的token
     *
     * @return
     */
    String getLoginToken();

    /**
     * 获取用户的信息
     *
     * @param callback
     */
    void getUserInfo(@NonNull IGetUserInfoCallback callback);

    /**
     * 登出接口
     *
     * @param type
     * @param callback
     */
    void logout(int type, @NonNull ILogoutCallback callback);

    /**
     * 登录接口,调用账户系统的方法进行登录
     *
     * @param callback
     */
    void login(@NonNull ILoginCallback callback);

    /**
     * 账号类型
     *
     * @return
     */
    String accountType();

}
