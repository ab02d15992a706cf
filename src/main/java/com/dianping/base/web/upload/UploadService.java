/*
 * Keeps one shared upload queue that runs UploadTask objects through the inherited BaseResService,
 * together with a list of tasks a page can display and listeners that are told of every change to
 * that list. Submitting a task adds it to the display list, signals NEW, then hands it to the base
 * queue. A task that finishes with SUCCESS leaves the list and signals FINISH; any other status
 * signals OTHER and the task stays listed.
 */
package com.dianping.base.web.upload;

import com.dianping.resservice.ResService;
import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.BaseResService;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片上传队列，默认单线程
 */
public class UploadService extends BaseResService<UploadTask> {

	/**
	 * Created once, either by initService or lazily by getService. A later initService call has no
	 * effect, so the type and thread count must be set before the first getService.
	 */
	private static UploadService dpUploadService = null;

	private List<UploadTask> uploadTasks = new ArrayList<UploadTask>();
	private List<TasksListener> listenerList = new ArrayList<TasksListener>();

	private UploadService(ResService.ResServiceType type, int threadNum) {
		super(type, threadNum);
	}

	public synchronized static void initService(ResService.ResServiceType type,
			int threadNum) {
		if (dpUploadService == null) {
			dpUploadService = new UploadService(type, threadNum);
		}
	}

	public synchronized static UploadService getService() {
		if (dpUploadService == null) {
			dpUploadService = new UploadService(ResService.ResServiceType.SINGLE_SYNC, 1);
		}
		return dpUploadService;
	}

	/** 提交一个上传任务, 如果未初始化则初始化一个单线程的同步任务，需要放入子线程中 */
	public static void submitUploadTask(UploadTask task) {
		getService().submitTask(task);
	}

	@Override
	public void taskFinish(UploadTask task, ResTask.TaskStatus status) {
		if (status == ResTask.TaskStatus.SUCCESS) {
			uploadTasks.remove(task);
			notifyTaskChanged(TaskChangeType.FINISH);
		} else {
			// Tasks that did not succeed stay in uploadTasks, so they remain visible to listeners.
			notifyTaskChanged(TaskChangeType.OTHER);
		}
		super.taskFinish(task, status);
	}

	/**
	 * 返回需要显示的任务list, 不包含已经成功得
	 */
	public List<UploadTask> getViewTasks() {
		return uploadTasks;
	}

	@Override
	public void submitTask(UploadTask resTask) {
		resTask.setService(this);
		if (!uploadTasks.contains(resTask)) {
			uploadTasks.add(resTask);
		}
		notifyTaskChanged(TaskChangeType.NEW);
		super.submitTask(resTask);
	}

	public void removeTask(UploadTask resTask) {
		uploadTasks.remove(resTask);
		notifyTaskChanged(TaskChangeType.OTHER);
	}

	public void addTasksListener(TasksListener listener) {
		if (!listenerList.contains(listener)) {
			listenerList.add(listener);
		}
	}

	public void removeTasksListener(TasksListener listener) {
		listenerList.remove(listener);
	}

	protected void notifyTaskChanged(TaskChangeType type) {
		// Iterates over a copy so a listener may add or remove listeners inside tasksChange
		// without disturbing the loop.
		for (TasksListener tasksListener : new ArrayList<TasksListener>(listenerList)) {
			tasksListener.tasksChange(type);
		}
	}

	public static enum TaskChangeType {
		NEW, FINISH, OTHER
	}

	public interface TasksListener {
		public void tasksChange(TaskChangeType type);
	}
	
	@Override
	public void clearAllTask() {
		uploadTasks.clear();
		notifyTaskChanged(TaskChangeType.OTHER);
		super.clearAllTask();
	}

}
