/*
 * Receives the id, password, remember flag and account type of an account login.
 */
package com.meituan.epassport.libcore.modules.loginv2;

public interface AccountLoginListener {
    void onAccountLogin(String loginId, String loginPwd, boolean rememberAccount, int accountType);
}
