/*
 * Startup task that works in the synchronous init phase rather than asyncInit, calling
 * LivePackageLoader.download with the application and a null second argument.
 */
package com.dianping.init.secondary;

import android.app.Application;

import com.dianping.init.base.BaseInit;
import com.dianping.live.live.utils.LivePackageLoader;

public class MLiveInit extends BaseInit {

    static {
        com.meituan.android.paladin.b.a("7cefde4f6ecbcced345e303b1be38bbb");
    }

    @Override
    public void init(Application application) {
        super.init(application);
        LivePackageLoader.download(application, null);
    }

    @Override
    public String tag() {
        return "MLiveInit";
    }
}
