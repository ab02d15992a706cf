/*
 * Success or failure result of a logout request; ILoginCallback extends it for login.
 */
package com.meituan.doraemon.api.account;

public interface ILogoutCallback {

    void onSuccess();

    void onFail(int responseCode, String errorMsg);
}
