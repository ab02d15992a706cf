/*
 * Startup task whose async phase only calls UserAccountManager.getInstance() and discards the
 * result; the synchronous init phase keeps the inherited empty body.
 */
package com.dianping.init.secondary;

import android.app.Application;

import com.dianping.init.base.BaseInit;
import com.dianping.utils.UserAccountManager;

public class AccountSwitchInit extends BaseInit {

    static {
        com.meituan.android.paladin.b.a("24a7bcb92564843f0224c8feb764f6ae");
    }

    @Override
    public void asyncInit(Application app) {
        super.asyncInit(app);
        UserAccountManager.getInstance();
    }

    @Override
    public String tag() {
        return "B2CAccountSwitchInit";
    }
}
