/*
 * Contract for the account service. It holds the current account data, profile, ids and tokens,
 * manages change listeners, and starts the login, signup and account-editing flows.
 */
package com.dianping.accountservice;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;

import java.util.List;

/**
 * 账户服务接口
 */

public interface AccountService {

    //当前账户数据
    DPObject getAccountData();

    //设置账户数据
    void setAccountData(DPObject data);

    /**
     * Token taken from the account data, beside the separate token() and newToken() accessors
     * below.
     */
    String getAccountToken();

    //登出
    void logout();

    // the merchant account: its profile, ids and token
    DPObject profile();

    int id();

    String token();

    String newToken();

    String userIdentifier();

    /**
     * Replaces the stored profile with the one given.
     */
    void update(DPObject profile);

    /**
     * Listeners added here are detached with removeListener.
     */
    void addListener(AccountListener listener);

    void removeListener(AccountListener listener);

    // 登录和注册
    void login(LoginResultListener listener);

    /**
     * Same as login(listener), but passes extra name-value pairs along with the request.
     */
    void login(LoginResultListener listener, List<NameValuePair> extraData);

    void removeLoginResultListener();

    void signup(LoginResultListener listener);

    void onLogin(LoginCallBackListener listener);

    /**
     * Callback form of login with extra name-value pairs, paired with
     * onRemoveLoginCallbackListener.
     */
    void onLogin(LoginCallBackListener listener, List<NameValuePair> extraData);

    void onSignup(LoginCallBackListener listener);

    void onRemoveLoginCallbackListener(LoginCallBackListener loginListener);

    void gotoModifyMobile();

    void gotoModifyPassword();

    void gotoThirdPartyBind();
}
