/*
 * Builds the two kinds of Uploader and cannot itself be instantiated. createGeoUploader passes
 * signature, timeout and sTime by position as the batch's media key, file size and last-modified
 * time.
 */
package com.dianping.bizcomponent.photoselect.upload;

public final class UploaderFactory {
	static {
		com.meituan.android.paladin.b.a("7734beaf63bb828c5198a8245381b75e");
	}

	private UploaderFactory() {
		throw new AssertionError();
	}

	public static Uploader createGeoUploader(String scene, String token,
											 String signature, long timeout, long sTime) {
		return new SizedUploadBatch(scene, token, signature, timeout, sTime);
	}

	public static Uploader createTokenUploader(String scene, String upToken, String bucketToken) {
		return new TokenUploadBatch(scene, upToken, bucketToken);
	}
}
