/*
 * Base for MRN monitor services: both constructors pass their arguments unchanged to
 * BaseMonitorService, and the container type is fixed at 2 and cannot be overridden.
 */
package com.dianping.monitor.mrn;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;

public abstract class MRNBaseMonitorService extends BaseMonitorService {

	public MRNBaseMonitorService(Context context, int moduleId) {
		super(context, moduleId);
	}

	public MRNBaseMonitorService(Context context, int moduleId, String repeatKey) {
		super(context, moduleId, repeatKey);
	}

	@Override
	protected final int containerType() {
		return 2;
	}
}
