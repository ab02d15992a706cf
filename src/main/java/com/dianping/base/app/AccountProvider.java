/*
 * Supplies the account service as the shared AccountManager2 instance for the given context; the
 * static block records a resource key with PaladinResources when the class loads.
 */
package com.dianping.base.app;

import android.content.Context;

import com.dianping.app.AccountServiceProvider;
import com.dianping.serviceimpl.account.AccountManager2;
import com.meituan.android.paladin.PaladinResources;

public class AccountProvider implements AccountServiceProvider {

    static {
        PaladinResources.record("b641b0e75f934716bf0fd2f9ccf50f9a");
    }

    @Override
    public AccountManager2 getAccountService(Context context) {
        return AccountManager2.getInstance(context);
    }
}
