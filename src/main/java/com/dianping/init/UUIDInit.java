/*
 * Calls GetUUID.getUUID with the application during the background init step, after the base
 * class's own asyncInit. The tag returns UUIDInit to identify this step.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.init.base.AbstractSdkInit;
import com.meituan.android.paladin.b;
import com.meituan.uuid.GetUUID;

/**
 * desc: uuid初始化
 */
@Deprecated
public class UUIDInit extends AbstractSdkInit {

    static {
        b.a("aa47903589a2888d241148a61c41f661");
    }

    @Override
    public void asyncInit(Application application) {
        super.asyncInit(application);
        GetUUID.getInstance().getUUID(application);
    }

    @Override
    public String tag() {
        return "UUIDInit";
    }
}
