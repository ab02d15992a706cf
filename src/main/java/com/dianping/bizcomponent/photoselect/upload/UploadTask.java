/*
 * Uploads one file on a background thread and reports the outcome to an UploadCallback on the main
 * thread. executeUpload expects the path, auth and scene as its three execute parameters and
 * checks them. It then calls the subclass's uploadFile with a listener that forwards progress, and
 * converts the library result through toResult. Both delivery and cancellation report this task's
 * id to the Cancellable and clear the callback, so each task reports at most one final result.
 */
package com.dianping.bizcomponent.photoselect.upload;

import android.os.AsyncTask;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dianping.imagemanager.utils.uploadphoto.UploadListener;

import java.io.File;

// package access
abstract class UploadTask extends AsyncTask<String, Integer, UploadResult> {
	private UploadCallback callback;
	private Cancellable canceller;
	private int batchId;
	private int taskId;
	private int index;

	UploadTask(int batchId, int taskId, int index, UploadCallback callback, Cancellable canceller) {
		this.callback = callback;
		this.batchId = batchId;
		this.taskId = taskId;
		this.index = index;
		this.canceller = canceller;
	}

	@Override
	protected UploadResult doInBackground(String... params) {
		return executeUpload(params);
	}

	@Override
	protected void onPostExecute(UploadResult result) {
		deliverResult(result);
	}

	protected UploadResult executeUpload(String... params) {
		// UploadBatch passes these in the order file, token, scene, and auth may be null. An empty
		// path or scene, or a path that is not an existing regular file, gives a failure without
		// any upload.
		final String path = params[0];
		String auth = params[1];
		String scene = params[2];
		// sanity check
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(scene))
			return new UploadResult(false, path, null);
		File file = new File(path);
		if (!file.exists() || !file.isFile())
			return new UploadResult(false, path, null);
		// upload
		com.dianping.imagemanager.utils.uploadphoto.UploadResult result = uploadFile(path, auth, scene, new UploadListener() {
			@Override
			public void onUploadProgress(long total, long current) {
				if (callback != null) {
					// Percent is an integer and truncates. For example, 512 of 2048 bytes sent
					// gives 25.
					int prog = (int)(current * 100 / total);
					callback.onProgress(path, index, prog);
				}
			}
			@Override
			public void onUploadFailed(int errCode, String erMsg) {
				// no need to implement
			}
			@Override
			public void onUploadSucceed(String url) {
				// no need to implement
			}
		});
		return toResult(result, path);
	}

	@WorkerThread
	abstract com.dianping.imagemanager.utils.uploadphoto.UploadResult uploadFile(
											   String path, String auth, String scene, UploadListener listener);

	private UploadResult toResult(com.dianping.imagemanager.utils.uploadphoto.UploadResult ret, String path) {
		if (ret == null)
			return new UploadResult(false, path, null);
		// A result without a photo URL counts as a failure, and so does a null result.
		if (ret.hasPhotoUrl()) {
			return new UploadResult(true, path, ret.photoUrl);
		} else {
			return new UploadResult(false, path, null);
		}
	}

	protected void deliverResult(UploadResult result) {
		// Clearing canceller and callback after use keeps a later cancel or delivery from
		// reporting a second time.
		if (canceller != null) {
			canceller.cancel(taskId);
			canceller = null;
		}
		if (callback == null) return;
		if (result.isSuccess()) callback.onSuccess(result.getPath(), result.getUrl());
		else callback.onFailure(result.getPath());
		callback = null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// AsyncTask calls onCancelled instead of onPostExecute. Clearing callback here means a
		// cancelled upload gets neither onSuccess nor onFailure, and its progress reports stop.
		callback = null;
		if (canceller != null) {
			canceller.cancel(taskId);
			canceller = null;
		}
	}
}
