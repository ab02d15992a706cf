package com.dianping.init;

import com.dianping.app.DPApplication;
import com.dianping.init.base.AbstractInit;
import com.dianping.utils.IntentParameter;
import com.dianping.utils.IntentUtils;

public class IntentInit extends AbstractInit {

    public IntentInit(DPApplication application) {
        super(application);
    }

    @Override
    public void asyncInit() {
        super.asyncInit();
        // Fixed action strings for logout, cache clearing and account switching; anything matching
        // these actions needs the same text.
        IntentUtils.initialize(new IntentParameter() {
            @Override
            public String getLogout() {
                return "com.dianping.merchant.logout";
            }

            @Override
            public String getClearCache() {
                return "com.dianping.merchant.clearcache";
            }

            @Override
            public String getSwitchAccount() {
                return "com.dianping.merchant.switchaccount";
            }
        });
    }
}
