/*
 * Starts uploading a list of files, reporting to the callback, and returns a batch id.
 */
package com.dianping.bizcomponent.photoselect.upload;

import java.util.List;

public interface Uploader {
	int upload(List<String> files, UploadCallback callback);
}
