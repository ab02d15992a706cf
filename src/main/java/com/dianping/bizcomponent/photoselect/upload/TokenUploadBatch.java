/*
 * Upload batch whose tasks send files with an upload token and a bucket token instead of a batch
 * token. The batch passes null as UploadBatch's token and keeps both tokens itself. buildTask
 * copies them into each task, and uploadFile passes them to PhotoUploader together with the scene.
 */
package com.dianping.bizcomponent.photoselect.upload;

import com.dianping.imagemanager.utils.uploadphoto.PhotoUploader;
import com.dianping.imagemanager.utils.uploadphoto.UploadListener;

//Token Upload Batch
// package access
class TokenUploadBatch extends UploadBatch<TokenUploadBatch.TokenUploadTask> {
	private String uploadToken;
	private String bucketToken;

	static {
		com.meituan.android.paladin.b.a("6754fb1e02cd3cedea35f35fc1fff679");
	}

	TokenUploadBatch(String scene, String uploadToken, String bucketToken) {
		super(scene, null);
		this.uploadToken = uploadToken;
		this.bucketToken = bucketToken;
	}

	protected TokenUploadTask buildTask(int batchId, int taskId, int pos,
										  UploadCallback callback, Cancellable canceller) {
		TokenUploadTask task = new TokenUploadTask(batchId, taskId, pos, callback, canceller);
		task.configure(uploadToken, bucketToken);
		return task;
	}

	@Override
	protected TokenUploadTask createTask(int batchId, int taskId, int pos,
										 UploadCallback callback, Cancellable canceller) {
		return buildTask(batchId, taskId, pos, callback, canceller);
	}

	static class TokenUploadTask extends UploadTask {
		private String uploadToken;
		private String bucketToken;

		TokenUploadTask(int batchId, int taskId, int pos,
						UploadCallback callback, Cancellable canceller) {
			super(batchId, taskId, pos, callback, canceller);
		}

		void configure(String uploadToken, String bucketToken) {
			this.uploadToken = uploadToken;
			this.bucketToken = bucketToken;
		}

		@Override
		com.dianping.imagemanager.utils.uploadphoto.UploadResult uploadFile(String path, String auth, String scene, UploadListener listener) {
			// The auth parameter is not used and null is passed in its place. Note that
			// bucketToken comes before uploadToken in this call.
			return PhotoUploader.uploadWithClientToken(
                    path, null, listener, scene, bucketToken, uploadToken);
		}
	}
}
