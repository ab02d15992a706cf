/*
 * Downloads a fixed offline package into an MLive folder under the app's files directory and
 * reports the outcome through DownloadCallback. download first clears that folder if the expected
 * zip is absent, then initialises MegaCore and hands a PkgFileInfo to PkgLoader. Only success and
 * failure are passed to the callback; progress and cancel are ignored.
 */
package com.dianping.live.live.utils;

import android.content.Context;

import com.dianping.dploader.PkgLoadCallback;
import com.dianping.dploader.PkgLoader;
import com.dianping.model.PkgFileInfo;

import java.io.File;

public class LivePackageLoader {
	// 模块文件名
	static String fileName = "litelive-7.1.8771-4.zip";
	static String downloadUrl = "https://storage.example/v1/bucket/litelive-7.1.8771-4.zip";

	/**
	 * 离线包下载目录
	 */
	public static String getDownloadDir(Context context) {
		// Example: a files directory <files> gives <files>/MLive.
		return context.getFilesDir() + File.separator + "MLive";
	}



	public static String getPackagePath(Context context) {
		return getDownloadDir(context) + File.separator + fileName;
	}

	/**
	 * 触发离线包下载
	 */
	public static void download(Context context, final DownloadCallback callback) {
		File file = new File(getPackagePath(context));

		// When the package file is missing, leftovers in the folder are removed but the folder
		// itself is kept, because deleteSelf is false.
		if (!file.exists()) {
			deleteFiles(new File(getDownloadDir(context)), false);
		}

		com.dianping.mega.core.MegaCore.init(context);

		PkgFileInfo pkgFileInfo = new PkgFileInfo();
		pkgFileInfo.fileKey = fileName;
		pkgFileInfo.fileType = 1;
		pkgFileInfo.downloadDir = getDownloadDir(context);
		pkgFileInfo.fileDownUrl = downloadUrl;
		// The download is allowed on any network, not only Wi-Fi.
		pkgFileInfo.mustWifi = false;
		PkgLoader.getInstance().load(pkgFileInfo, new PkgLoadCallback() {
			@Override
			public void onProgress(long l, long l1) {
				// do nothing
			}

			@Override
			public void onSuccess(int i, String s) {
				// The callback may be null, in which case results are dropped.
				if (callback != null) {
					callback.onDownloadSuccess(i, s);
				}
			}

			@Override
			public void onFailure(int i, String s) {
				if (callback != null) {
					callback.onDownloadFailure(i, s);
				}
			}

			@Override
			public void onCancel(int i, String s) {
				// do nothing
			}
		});
	}

	public interface DownloadCallback {

		/**
		 * 离线包加载成功
		 */
		void onDownloadSuccess(int resultCode, String resultMessage);

		/**
		 * 离线包加载失败
		 */
		void onDownloadFailure(int errorCode, String errorMessage);
	}

	/**
	 * Returns true for a null or absent file. A directory is emptied depth-first, and deletion
	 * stops with false at the first child that cannot be deleted. deleteSelf applies only to the
	 * top-level file; nested children are always deleted.
	 */
	public static boolean deleteFiles(File file, boolean deleteSelf) {
		// 不存在视为删除成功
		if (file == null || !file.exists()) {
			return true;
		}
		// 目录：递归删除目录中的子文件
		if (file.isDirectory()) {
			for (String childName : file.list()) {
				boolean success = deleteFiles(new File(file, childName), true);
				if (!success) {
					return false;
				}
			}
		}
		if (deleteSelf) {
			return file.delete();
		}
		return true;
	}

}
