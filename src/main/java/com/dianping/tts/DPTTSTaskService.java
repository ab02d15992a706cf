/*
 * Keeps one lazily created task service for speech tasks. initService builds it only on the first
 * call, so later type and task-count arguments are ignored. submitTTSTask falls back to a
 * SINGLE_SYNC service with one task when none was set up.
 */
package com.dianping.tts;

import com.dianping.resservice.ResService;
import com.dianping.resservice.impl.BaseResService;

public class DPTTSTaskService extends BaseResService<DPTTSTask>{

	private static DPTTSTaskService dpttsTaskService;

	public static synchronized void initService(ResService.ResServiceType type, int taskNum) {
		if(dpttsTaskService == null) {
			dpttsTaskService = new DPTTSTaskService(type, taskNum);
		}

	}

	private static BaseResService getService() {
		if(dpttsTaskService == null) {
			initService(ResService.ResServiceType.SINGLE_SYNC, 1);
		}
		return dpttsTaskService;
	}

	private DPTTSTaskService(ResService.ResServiceType type, int taskNum) {
		super(type, taskNum);
	}

	public static void submitTTSTask(DPTTSTask task) {
		getService().submitTask(task);
	}

}
