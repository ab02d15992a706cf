/*
 * Reports async init progress by passing the item name with a fixed suffix to secondaryTask.b, so
 * an item named login yields login_start and then login_end.
 */
package com.dianping.init.secondary;

import com.dianping.app.DPApplication;
import com.dianping.init.base.InitManager;

@Deprecated
public class SecondaryInitManager extends InitManager {

    public SecondaryInitManager(DPApplication application) {
        super(application);
    }

    @Override
    public void recordInitAsyncStart(String itemName) {
        secondaryTask.b(itemName + "_start");
    }

    @Override
    public void recordInitAsyncFinish(String itemName) {
        secondaryTask.b(itemName + "_end");
    }
}
