/*
 * Startup step that, on the background pass, gives AppNavigator a provider returning fixed action
 * strings for logout, clear cache and account switch.
 */
package com.dianping.init;

import com.dianping.app.DPApplication;
import com.dianping.init.base.AbstractInit;
import com.dianping.utils.IntentActionProvider;
import com.dianping.utils.AppNavigator;

public class IntentInit extends AbstractInit {

    public IntentInit(DPApplication application) {
        super(application);
    }

    @Override
    public void asyncInit() {
        super.asyncInit();
        // Each getter returns a constant literal, so changing a string changes the action
        // AppNavigator receives for that event.
        AppNavigator.setListener(new IntentActionProvider() {
            @Override
            public String getLogoutAction() {
                return "com.dianping.merchant.logout";
            }

            @Override
            public String getClearCacheAction() {
                return "com.dianping.merchant.clearcache";
            }

            @Override
            public String getSwitchAccountAction() {
                return "com.dianping.merchant.switchaccount";
            }
        });
    }
}
