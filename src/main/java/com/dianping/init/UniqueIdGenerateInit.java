/*
 * Calls UniqueIdGenerate.init with the application during the background init step, after the base
 * class's own asyncInit. The tag returns UniqueIdGenerateInit to identify this step.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.init.base.AbstractSdkInit;
import com.dianping.uniqueid.UniqueIdGenerate;
import com.meituan.android.paladin.b;

/**
 * desc: uniqueid初始化
 */
@Deprecated
public class UniqueIdGenerateInit extends AbstractSdkInit {

    static {
        b.a("3067e5da1f6ce7f8d151eadca2994962");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        UniqueIdGenerate.init(application);
    }

    @Override
    public String tag() {
        return "UniqueIdGenerateInit";
    }
}
