package com.dianping.accountservice;

/**
 * 账户和资料变化的回调: the account changed (login, logout or switch), or only its profile.
 */
public interface AccountListener {
    void onAccountChanged(AccountService accountService);

    void onProfileChanged(AccountService accountService);
}
