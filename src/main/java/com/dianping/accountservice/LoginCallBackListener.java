/*
 * Callbacks for login success and login cancellation, each receiving the AccountService involved.
 */
package com.dianping.accountservice;

public interface LoginCallBackListener {
    /**
     * 登录成功回调接口
     */

    public void onLoginSuccessCallBack(AccountService accountService);


    /**
     * 登录取消回调接口
     */
    public void onLoginCancelCallBack(AccountService accountService);
}
