/*
 * Turns a list of files into upload tasks and keeps track of them until they finish. upload takes
 * a new batch id and calls onStart for every file. It then creates one task per file through
 * createTask, stores it under a new task id, and starts it with the file, token and scene. Each
 * task calls cancel with its own id when it delivers a result or is cancelled, which removes it
 * from tasks.
 */
package com.dianping.bizcomponent.photoselect.upload;

import android.support.v4.util.SparseArrayCompat;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

// package access
abstract class UploadBatch<T extends UploadTask> implements Uploader, Cancellable {
	private String scene;
	private String token;
	private AtomicInteger taskIdGenerator;
	private AtomicInteger batchIdGenerator;
	private SparseArrayCompat<T> tasks;
	private boolean retained = false;

	UploadBatch(String scene, String token) {
		this.scene = scene;
		this.token = token;
		taskIdGenerator = new AtomicInteger(0);
		batchIdGenerator = new AtomicInteger(0);
		tasks = new SparseArrayCompat<>();
	}

	@Override
	public int upload(List<String> files, final UploadCallback callback) {
		// A null or empty list returns -1 without calling the callback. Otherwise batch ids start
		// at 0 and go up by one per call.
		if (files == null || files.size() == 0) return -1;
		int batId = batchIdGenerator.getAndIncrement();
		for (String file : files) {
			callback.onStart(file);
		}
		startTasks(batId, files, callback);
		return batId;
	}

	protected abstract T createTask(int batchId, int taskId, int pos, UploadCallback callback,
									Cancellable canceller);

	@Override
	public void cancel(int taskId) {
		// While retained is true, finished tasks stay in the map.
		if (retained) return;
		tasks.delete(taskId);
	}

	private void startTasks(int batchId, List<String> files, final UploadCallback callback) {
		for (int pos = 0; pos < files.size(); pos++) {
			String file = files.get(pos);
			int taskId = taskIdGenerator.getAndIncrement();
			T task = createTask(batchId, taskId, pos, callback, this);
			// The task is stored before execute, so its entry already exists when the task later
			// removes it.
			tasks.put(taskId, task);
			task.execute(file, token, scene);
		}
	}
}
