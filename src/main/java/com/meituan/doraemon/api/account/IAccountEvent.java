/*
 * Callbacks for login and logout notifications, plus a shared cache key name.
 */
package com.meituan.doraemon.api.account;

public interface IAccountEvent {

    String CACHE_KEY = "AccountInfo";

    void onLogin();

    void onLogout();
}
