/*
 * Declares how callers get the account manager for an Android context.
 */
package com.dianping.app;

import android.content.Context;

import com.dianping.serviceimpl.account.AccountManager2;

public interface AccountServiceProvider {

    /**
     * Takes the context to build or look up the manager for.
     */
    AccountManager2 getAccountService(Context context);

}
