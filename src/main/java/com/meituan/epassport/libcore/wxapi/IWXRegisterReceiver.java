/*
 * Callbacks for the WeChat sign-in steps, covering the code, token and user-info stages, plus one
 * hook to unregister the receiver.
 */
package com.meituan.epassport.libcore.wxapi;

public interface IWXRegisterReceiver {
    void requestCodeSuccess();
    void requestToken();
    void requestTokenSuccess(WXAccessToken wxAccessToken);
    void requestInfoSuccess(WXUserInfo userInfo);
    void requestInfoFail(String errorMsg);
    void requestTokenFail(String errorMsg);
    void requestCodeFail();
    void unregisterReceiver();
}
