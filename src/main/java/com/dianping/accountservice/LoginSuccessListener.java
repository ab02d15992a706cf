/*
 * Callback that receives the account service once a login succeeds.
 */
package com.dianping.accountservice;

/**
 * 登录成功的回调
 */

public interface LoginSuccessListener {

    void onLoginSuccess(AccountService accountService);

}
