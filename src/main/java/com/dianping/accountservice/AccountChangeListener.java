/*
 * Callback that is notified when the account state or the profile data changes; it can be
 * registered through addListener.
 */
package com.dianping.accountservice;

/**
 * 账户状态和资料变化的回调
 */

public interface AccountChangeListener extends AccountListener {

    void onAccountChanged(AccountService accountService);

    void onProfileChanged(AccountService accountService);

}
