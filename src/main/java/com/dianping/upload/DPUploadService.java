/*
 * Keeps one upload service built on BaseResService, plus a list of submitted tasks for display,
 * and tells registered listeners when that list changes. initService must run before getService or
 * submitUploadTask, which otherwise throw NullPointerException. Submitting adds a task to the list
 * once, notifies NEW, then passes it to the base service. A successful finish removes the task
 * from the list and notifies FINISH. Any other outcome keeps it and notifies OTHER.
 */
package com.dianping.upload;

import com.dianping.resservice.ResService;
import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.BaseResService;

import java.util.ArrayList;
import java.util.List;

public class DPUploadService extends BaseResService<DPImageUploadTask> {

	private List<TasksListener>	listenerList	= new ArrayList<TasksListener>();
	private static DPUploadService dpUploadService;
	/**
	 * getViewTasks returns this list itself. Tasks that did not succeed stay in it until
	 * removeTask or clearAllTask.
	 */
	private List<DPImageUploadTask> uploadTasks = new ArrayList<DPImageUploadTask>();
	public interface TasksListener {
		void tasksChange(TaskChangeType type);
	}

	public enum TaskChangeType {
		NEW, 
		FINISH,
		OTHER
	}

	private DPUploadService(ResService.ResServiceType resServiceType, int thread) {
		super(resServiceType, thread);
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single instance; later calls ignore
	 * their arguments.
	 */
	public synchronized static void initService(ResService.ResServiceType resServiceType, int thread){
		if(dpUploadService==null){
			dpUploadService = new DPUploadService(resServiceType,thread);
		}
	}
	
	public static DPUploadService getService(){
		if(dpUploadService==null)
			throw new NullPointerException("The service has not been inited!");
		return dpUploadService;
	}
	
	public static void submitUploadTask(DPImageUploadTask resTask){
		getService().submitTask(resTask);
	}

	@Override
	public void taskFinish(DPImageUploadTask task, final ResTask.TaskStatus taskStatus) {
		if (taskStatus == ResTask.TaskStatus.SUCCESS){
			uploadTasks.remove(task);
			notifyTaskChanged(TaskChangeType.FINISH);
		} else{
			notifyTaskChanged(TaskChangeType.OTHER);
		}
		super.taskFinish(task, taskStatus);
	}

	public List<DPImageUploadTask> getViewTasks() {
		return uploadTasks;
	}

	@Override
	public void submitTask(DPImageUploadTask resTask) {
		resTask.setService(this);
		// Submitting the same task again does not add a duplicate, but it still notifies NEW and
		// is passed to the base service again.
		if (!uploadTasks.contains(resTask)) {
			uploadTasks.add(resTask);
		}
		notifyTaskChanged(TaskChangeType.NEW);
		super.submitTask(resTask);
	}

	/**
	 * Removes the task only from the display list; nothing is called on the base service.
	 */
	public void removeTask(DPImageUploadTask resTask) {
		uploadTasks.remove(resTask);
		notifyTaskChanged(TaskChangeType.OTHER);
	}

	public void addTasksListener(TasksListener listener) {
		if (!listenerList.contains(listener))
			listenerList.add(listener);
	}

	public void removeTasksListener(TasksListener listener) {
		listenerList.remove(listener);
	}

	protected void notifyTaskChanged(TaskChangeType taskChangeType) {
		// Listeners are called over a copy, so one may add or remove listeners during its
		// callback.
		for (TasksListener listener : new ArrayList<TasksListener>(listenerList)) {
			listener.tasksChange(taskChangeType);
		}
	}

	@Override
	public void clearAllTask() {
		uploadTasks.clear();
		notifyTaskChanged(TaskChangeType.OTHER);
		super.clearAllTask();
	}
}
