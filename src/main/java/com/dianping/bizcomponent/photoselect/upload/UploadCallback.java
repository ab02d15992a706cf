/*
 * Receives upload events for each file path. Every method is annotated to run on the UI thread.
 */
package com.dianping.bizcomponent.photoselect.upload;

import android.support.annotation.UiThread;

public interface UploadCallback {
	@UiThread
	void onStart(String path);

	@UiThread
	void onProgress(String path, int index, int percent);

	@UiThread
	void onSuccess(String path, String url);

	@UiThread
	void onFailure(String path);
}
