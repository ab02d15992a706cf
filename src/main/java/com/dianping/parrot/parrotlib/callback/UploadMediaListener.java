/*
 * Reports an upload result: a result string on success, nothing on failure.
 */
package com.dianping.parrot.parrotlib.callback;

public interface UploadMediaListener {
	public void onSuccess(String msg);
	public void onFailure();
}
