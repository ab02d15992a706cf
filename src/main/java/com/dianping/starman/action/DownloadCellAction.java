/*
 * Runnable download unit that executes, schedules or unschedules delayed runnables, accepts and
 * cancels DownloadTasks, and reports whether it is finished.
 */
package com.dianping.starman.action;

import com.dianping.starman.DownloadTask;

public interface DownloadCellAction extends Runnable {

    void execute();

    void scheduleRun(Runnable task, long delay);

    void unScheduleRun(Runnable task);

    boolean addTask(DownloadTask task);

    void cancelTask(DownloadTask task);

    void cancelAllTask();

    boolean isFinishCell();

}
