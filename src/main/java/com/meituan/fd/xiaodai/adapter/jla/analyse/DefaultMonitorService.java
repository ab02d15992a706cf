/*
 * Monitor service built on BaseMonitorService. The constructor passes the context and a fixed
 * numeric id to the base class, and getUnionid supplies null.
 */
package com.meituan.fd.xiaodai.adapter.jla.analyse;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.android.paladin.b;

public class DefaultMonitorService extends BaseMonitorService {

    Context ctx;

    static {
        b.a("1e56504a9ba220f1b07ccde8f5166858");
    }

    public DefaultMonitorService(Context context) {
        super(context, 96);
        this.ctx = context;
    }

    @Override
    protected String getUnionid() {
        return null;
    }
}
