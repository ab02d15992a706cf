/*
 * Receives each stage of a WeChat OAuth login: start, token request, token or error, user info or
 * error, and cancellation.
 */
package com.meituan.epassport.libcore.wxapi;

public interface LoginCallback {

    void onLoginStart();

    void onAccessTokenRequest();

    void onAccessToken(WXAccessToken wxAccessToken);

    void onAccessTokenError(String errorMsg);

    void onUserInfo(WXUserInfo wxUserInfo);

    void onUserInfoError(String errorMsg);

    void onLoginCancel();

}
