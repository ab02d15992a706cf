/*
 * Runs queued tasks strictly one at a time. Tasks are appended under queueLock, and each enqueue
 * or finish posts a message to a dedicated HandlerThread, whose handler starts the head task only
 * when none is current. The queue registers itself on each task it starts, so that task's
 * taskFinish clears currentTask and triggers the next one.
 */
package com.dianping.resservice.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dianping.resservice.ResTask;
import com.meituan.android.paladin.b;

import java.util.LinkedList;

public class SingleSyncTaskQueue<T extends ResTask> implements ResTask.TaskListener<T> {
	private T currentTask = null;
	private Object queueLock = new Object();
	private LinkedList<T> tasksQueue = new LinkedList<T>();

	private HandlerThread handlerThread = new HandlerThread("ResService"+System.currentTimeMillis());
	private Handler handler;

	static {
		b.a("6a230f7b7ba04ed014c5fdf46065a5ab");
	}

	public SingleSyncTaskQueue() {
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()){
        	public void handleMessage(Message msg) {
        		executeNextTask();
        	}
        };
	}

	protected void executeNextTask() {
		T task;
		synchronized (queueLock) {
			if (tasksQueue.size() == 0) {
				return;
			}
			if (currentTask != null) {
				return;
			}
			// Set inside the lock so that a second message arriving before this task finishes sees
			// currentTask and returns.
			task = currentTask = tasksQueue.remove(0);
		}
		task.addTaskExeListener(this);
		task.execute();
	}
	
	/**
	 * 加到队列中排队执行
	 */
	public void addTaskToQueue(T task) {
		synchronized (queueLock) {
			tasksQueue.add(task);
		}
		notifyQueue();
	}
	
	public void notifyQueue() {
		handler.sendEmptyMessage(1);
	}

	public void taskFinish(T task, ResTask.TaskStatus status) {
		currentTask = null;
		notifyQueue();
	}
	
	public void clearAllTask(){
		synchronized (queueLock) {
			tasksQueue.clear();
			if (currentTask != null) {
				currentTask.cancel();
				currentTask = null;
			}	
		}	
	}
	
}
