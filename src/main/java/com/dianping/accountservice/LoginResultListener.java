/*
 * Declares a single callback, onLoginSuccess, which receives the AccountService instance.
 */
package com.dianping.accountservice;

/**
 * 登录结果的回调
 */
public interface LoginResultListener {
    void onLoginSuccess(AccountService accountService);
}
