package com.dianping.accountservice;

/**
 * 账户状态和资料变化的回调
 */

public interface AccountChangeListener {

    void onAccountChanged(AccountService accountService);

    void onProfileChanged(AccountService accountService);

}
