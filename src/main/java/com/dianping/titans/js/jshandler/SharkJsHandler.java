/*
 * Hands the bridge call to a SharkTask built from this handler. The API counts as supported only
 * when a shark module with a raw call factory is present.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.shark.SharkManager;
import com.dianping.titans.shark.SharkTask;
import com.meituan.android.paladin.b;

public class SharkJsHandler extends BaseJsHandler {

    static {
        b.a("8900b90615d58e52b077a1464f712969");
    }

    @Override
    public void exec() {
        SharkTask task = new SharkTask(this);
        task.startShark();
    }

    @Override
    public boolean isApiSupported() {
        return SharkManager.getSharkModule() != null
                && SharkManager.getSharkModule().getRawCallFactory() != null;
    }
}
