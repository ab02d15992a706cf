/*
 * Keeps one process-wide upload service that queues ZeusUploadTask objects, mirrors the pending
 * tasks in a list for display, and tells registered listeners each time that list changes.
 * initService must run before getService or submitUploadTask, because getService throws until the
 * instance exists. submitTask records the task, notifies NEW, then hands it to the base service.
 * taskFinish removes a task only on success, notifies FINISH or OTHER, and then delegates to the
 * base class.
 */
package com.dianping.upload.ZeusWebView;

import com.dianping.resservice.ResService;
import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.BaseResService;

import java.util.ArrayList;
import java.util.List;

public class ZeusUploadService extends BaseResService<ZeusUploadTask> {

  private List<ZeusUploadTask> uploadTasks = new ArrayList<ZeusUploadTask>();
  private List<TasksListener> listenerList = new ArrayList<ZeusUploadService.TasksListener>();
  private static ZeusUploadService dpUploadService;

  private ZeusUploadService(ResService.ResServiceType type, int taskNum) {
    super(type, taskNum);
  }

  /**
   * Once an instance exists, later calls are ignored even with different arguments; synchronized
   * stops two racing threads from each creating one.
   */
  public static synchronized void initService(ResService.ResServiceType type, int taskNum) {
    if (dpUploadService == null) {
      dpUploadService = new ZeusUploadService(type, taskNum);
    }
  }

  public static ZeusUploadService getService() {
    if (dpUploadService == null) {
      throw new NullPointerException("The service has not been inited!");
    }
    return dpUploadService;
  }

  public enum TaskChangeType {
    NEW,
    FINISH,
    OTHER
  }

  public static void submitUploadTask(ZeusUploadTask task) {
    getService().submitTask(task);
  }

  @Override
  public void taskFinish(ZeusUploadTask task, ResTask.TaskStatus status) {
    // Only a successful task leaves the view list, so a failed task stays visible until removeTask
    // or clearAllTask drops it.
    if (status == ResTask.TaskStatus.SUCCESS) {
      uploadTasks.remove(task);
      notifyTaskChanged(TaskChangeType.FINISH);
    } else {
      notifyTaskChanged(TaskChangeType.OTHER);
    }
    super.taskFinish(task, status);
  }

  public List<ZeusUploadTask> getViewTasks() {
    // Returns the live field rather than a copy, so callers see later additions and removals.
    return uploadTasks;
  }

  @Override
  public void submitTask(ZeusUploadTask resTask) {
    resTask.setService(this);
    // The contains check stops a resubmitted task from being listed twice, but listeners still get
    // NEW and the base service still receives it again.
    if (!uploadTasks.contains(resTask)) {
      uploadTasks.add(resTask);
    }
    notifyTaskChanged(TaskChangeType.NEW);
    super.submitTask(resTask);
  }

  public void removeTask(ZeusUploadTask resTask) {
    // Changes only the view list; this method makes no call into the base service.
    uploadTasks.remove(resTask);
    notifyTaskChanged(TaskChangeType.OTHER);
  }

  public interface TasksListener {
    public void tasksChange(TaskChangeType type);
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
    // Iterating over a copy lets a listener add or remove listeners inside tasksChange without a
    // ConcurrentModificationException.
    for (TasksListener tasksListener : new ArrayList<TasksListener>(listenerList)) {
      tasksListener.tasksChange(type);
    }
  }

  @Override
  public void clearAllTask() {
    uploadTasks.clear();
    notifyTaskChanged(TaskChangeType.OTHER);
    super.clearAllTask();
  }
}
