/*
 * Abstract monitor base that adds a page-view logging call to the base monitor service and passes
 * the context, type code and tag straight through.
 */
package com.dianping.base.push.pushservice.monitor;

import android.content.Context;

public abstract class PushMonitorBase extends com.dianping.monitor.impl.BaseMonitorService {
	
	public PushMonitorBase(Context context, int typeCode, String tag) {
		super(context, typeCode, tag);
	}
	
	public abstract void logPv(long time, String ordercode, int abtest_strategycode, int abtest_samplecode, int abtest_layercode, int abtest_strategyID, int abtest_code, int abtest_aabcode, String defineID, String businessCode);
}
