/*
 * Upload batch whose tasks send each file with a signature built from a media key, a file size and
 * a last-modified time. The three values are fixed when the batch is built, and buildTask copies
 * them into every task, so all files in a batch share one signature. The batch token and scene
 * pass through UploadBatch and reach uploadFile as its token and scene arguments. UploadBatch
 * calls createTask once per file, and each task calls uploadFile on its worker thread.
 */
package com.dianping.bizcomponent.photoselect.upload;

import com.dianping.imagemanager.utils.uploadphoto.PhotoUploader;
import com.dianping.imagemanager.utils.uploadphoto.UploadListener;
import com.dianping.imagemanager.utils.uploadphoto.UploadSignature;

// package access
class SizedUploadBatch extends UploadBatch<SizedUploadBatch.SizedUploadTask> {
	private String mediaKey;
	private long fileSize;
	private long lastModified;

	static {
		com.meituan.android.paladin.b.a("8388a89f111f3ad5ba6ac9875f460bf0");
	}

	SizedUploadBatch(String scene, String token, String mediaKey,
											   long fileSize, long lastModified) {
		super(scene, token);
		this.mediaKey = mediaKey;
		this.fileSize = fileSize;
		this.lastModified = lastModified;
	}

	protected SizedUploadTask buildTask(int batchId, int taskId, int pos,
										  UploadCallback callback, Cancellable canceller) {
		SizedUploadTask task = new SizedUploadTask(batchId, taskId, pos, callback, canceller);
		// configure must run before the task executes, because uploadFile reads these fields on
		// the worker thread.
		task.configure(mediaKey, fileSize, lastModified);
		return task;
	}

	@Override
	protected SizedUploadTask createTask(int batchId, int taskId, int pos,
										 UploadCallback callback, Cancellable canceller) {
		return buildTask(batchId, taskId, pos, callback, canceller);
	}

	static class SizedUploadTask extends UploadTask {
		private String mediaKey;
		private long fileSize;
		private long lastModified;

		SizedUploadTask(int batchId, int taskId, int pos,
						UploadCallback callback, Cancellable canceller) {
			super(batchId, taskId, pos, callback, canceller);
		}

		void configure(String mediaKey, long fileSize, long lastModified) {
			this.mediaKey = mediaKey;
			this.fileSize = fileSize;
			this.lastModified = lastModified;
		}

		@Override
		com.dianping.imagemanager.utils.uploadphoto.UploadResult uploadFile(String path, String token, String scene, UploadListener listener) {
			// Runs on the worker thread. UploadTask turns the returned library result into this
			// package's UploadResult.
			return PhotoUploader.uploadWithSignature(
                    path, token, listener, scene,
					new UploadSignature(mediaKey, fileSize, lastModified));
		}
	}
}
