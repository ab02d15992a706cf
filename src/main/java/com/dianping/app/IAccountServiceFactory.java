/*
 * Supplies a DefaultAccountService built for a given Android Context.
 */
package com.dianping.app;

import android.content.Context;

import com.dianping.serviceimpl.account.DefaultAccountService;

public interface IAccountServiceFactory {
    DefaultAccountService getAccountService(Context context);
}
