/*
 * Registers an IntentActionProvider with AppNavigator during the async phase, supplying fixed
 * action strings for account switching, logout and cache clearing.
 */
package com.dianping.init.secondary;

import android.app.Application;

import com.dianping.init.base.BaseInit;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.IntentActionProvider;

public class IntentInit extends BaseInit {

    static {
        com.meituan.android.paladin.b.a("b286a9ac54d1b79cfeffe843d67b686a");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        // Each getter returns a constant, so any component sending or receiving these actions must
        // use exactly these strings.
        AppNavigator.setListener(new IntentActionProvider() {
            @Override
            public String getSwitchAccountAction() {
                return "com.dianping.merchant.switchaccount";
            }

            @Override
            public String getLogoutAction() {
                return "com.dianping.merchant.logout";
            }

            @Override
            public String getClearCacheAction() {
                return "com.dianping.merchant.clearcache";
            }
        });
    }

    @Override
    public String tag() {
        return "IntentInit";
    }
}
