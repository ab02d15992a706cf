/*
 * Holds the outcome of one file's upload. UploadTask builds it, and deliverResult reads it to
 * choose between onSuccess and onFailure.
 */
package com.dianping.bizcomponent.photoselect.upload;

// package access
class UploadResult {
	private boolean success;
	private String path;
	private String url;

	static {
		com.meituan.android.paladin.b.a("1e6f383e54c32f25276067d0c5c295cf");
	}

	UploadResult(boolean success, String path, String url) {
		this.success = success;
		this.path = path;
		this.url = url;
	}

	boolean isSuccess() {
		return success;
	}

	String getPath() {
		return path;
	}

	String getUrl() {
		return url;
	}
}
