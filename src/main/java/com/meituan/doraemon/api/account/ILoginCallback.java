package com.meituan.doraemon.api.account;

/**
 * 登录信息的回调
 */
public interface ILoginCallback extends ILogoutCallback {

}
