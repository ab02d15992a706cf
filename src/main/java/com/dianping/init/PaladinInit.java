/*
 * Initializes PaladinResources with the application during the asynchronous startup phase, after
 * the base class's own asyncInit.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.init.base.BaseInit;
import com.meituan.android.paladin.PaladinResources;

public class PaladinInit extends BaseInit {
    static {
        PaladinResources.mark("f097a25ae0e40c76ac90a73af96b6a2b");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        PaladinResources.init(application);
    }

    @Override
    public String tag() {
        return "PaladinInit";
    }
}
