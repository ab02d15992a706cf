/*
 * Base for resource tasks that report completion to registered listeners on the main thread. A
 * subclass calls finish with its final status; finish stores it and posts a message so each
 * listener's taskFinish runs on the main looper. retry resubmits a failed task through the service
 * given to setService.
 */
package com.dianping.resservice.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dianping.resservice.ResService;
import com.dianping.resservice.ResTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractResTask implements ResTask {

	//所属的资源服务。
	protected ResService resService;
	protected boolean hasCancelled = false;	
	/**
	 * Reads the status field when the message is handled, so listeners see the latest status,
	 * which is not necessarily the one passed to that finish call.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			for (Iterator iterator = taskListeners.iterator(); iterator.hasNext();) {
				TaskListener l = (TaskListener) iterator.next();
				l.taskFinish(AbstractResTask.this, status);
			}
		}
	};
	
	protected ResTask.TaskStatus status = TaskStatus.IDLE;
	private List<TaskListener> taskListeners = new ArrayList<ResTask.TaskListener>();

    protected AbstractResTask(){}

	public TaskStatus getStatus() {
		return status;
	}
	public void finish(TaskStatus status) {
		this.status = status;
		mainHandler.sendEmptyMessage(1);
	}
	public void cancel() {
		hasCancelled = true;
	}
	
	public void retry(){  
    	if(status == TaskStatus.FAIL && resService != null) {
    		status = TaskStatus.IDLE;
    		resService.submitTask(this);
    	}
    }
	public void addTaskExeListener(TaskListener l) {
		// Null and already-registered listeners are skipped, so each listener is called once per
		// finish.
		if (l == null || taskListeners.contains(l)) {
			return;
		}
		taskListeners.add(l);
	}
	public void removeTaskExeListener(TaskListener l) {
		if (l == null) {
			return;
		}
		taskListeners.remove(l);
	}

	public void setService(ResService service) {
		this.resService = service;
	}
}
