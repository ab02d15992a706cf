/*
 * Startup step whose only work, on the background pass, is calling B2CAccountSwitch.getInstance().
 */
package com.dianping.init;

import com.dianping.app.DPApplication;
import com.dianping.init.base.AbstractInit;
import com.dianping.utils.B2CAccountSwitch;

public class B2CAccountSwitchInit extends AbstractInit {

    public B2CAccountSwitchInit(DPApplication application) {
        super(application);
    }

    @Override
    public void asyncInit() {
        super.asyncInit();
        // The returned instance is discarded, so the call is made only for whatever getInstance
        // does when it runs.
        B2CAccountSwitch.getInstance();
    }
}
