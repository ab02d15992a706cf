/*
 * Serves selected web resources from local files. init unpacks a zip from the app assets into the
 * files directory, and match answers any request whose URL ends with a name from a JSON list kept
 * in that directory. When the local file is missing, match returns the read end of a pipe while a
 * pool thread fetches the URL through DownloadService, passing it both the pipe and the target
 * file. The name list is static, loaded lazily from disk and replaceable through
 * updateResourcePathMap.
 */
package com.dianping.titans.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;

/**
 * @Description:通用文件解压处理器
 */
public class CommonFilesResourceHandler implements ICachedResourceHandler {

	private static final String TAG = "CommonFiles";
	private String mResourceName;
	private ExecutorService mDownloadExecutors;
	private static List<String> sResourceMaps = new ArrayList<String>();
	private static boolean isChecked = false;// 只需要在初始化中检查解压一次
	private static AsyncTask<Context, Void, Boolean> sInitTask;

	public CommonFilesResourceHandler() {
		this("DPCommonFiles");
	}

	public CommonFilesResourceHandler(String resourceName) {
		mResourceName = resourceName;
	}

	@Override
	public void init(final Context context) {
		// A new task starts only when none is running. A finished or not-yet-started previous task
		// is cancelled first.
		if (sInitTask == null || sInitTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (sInitTask != null) {
				sInitTask.cancel(true);
			}
			sInitTask = new AsyncTask<Context, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Context... params) {
					// isChecked becomes true in onPostExecute after a successful unzip, so later
					// inits return at once.
					if (isChecked) {
						return true;
					}
					Context context = params[0];
					boolean result = false;
					try {
						// false keeps files that already exist, so previously extracted or
						// downloaded files are not overwritten.
						unZipCommonFiles(context,
								getResourceFilePath(context), false);
						result = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					isChecked = result;
				}
			};
			sInitTask.execute(context);
		}
	}

	@Override
	public MimeTypeInputStream match(Context context, String packageName,
			String resourceUrl) {

		MimeTypeInputStream resourceStream = null;
		List<String> keys = getResourcePathMaps(context);

		// The first key that is a suffix of the URL wins. For example, a request for
		// .../js/md5.min.js with key "md5.min.js" maps to <files>/DPCommonFiles/md5.min.js.
		for (String key : keys) {
			// 本地URL
			if (resourceUrl.endsWith(key)) {

				// 替换apk内部assets目录为本地路径，进行资源替换
				String localResourcePath = getResourceFilePath(context) + "/" + key;
				InputStream localInputStream = null;
				try {
					localInputStream = new FileInputStream(localResourcePath);
				} catch (FileNotFoundException e) {
					Log.d(TAG,
							"Failed to load from local file url="
									+ resourceUrl);
					// 本地不存在，下载文件
					if (mDownloadExecutors == null
							|| mDownloadExecutors.isShutdown()) {
						// The pool is created lazily and recreated after a shutdown, with at most
						// five downloads running at once.
						mDownloadExecutors = Executors.newFixedThreadPool(5);
					}
					PipedOutputStream pos;
					try {
						pos = new PipedOutputStream();
						// The WebView reads this end while DownloadTask writes the other end. The
						// task closes the writer in its finally block so that the reader reaches
						// end of stream.
						localInputStream = new PipedInputStream(pos);
						mDownloadExecutors.execute(new DownloadTask(resourceUrl,
								pos, localResourcePath));
					} catch (Exception ex) {
						Log.e(TAG, "startDownloadResource:url = " + resourceUrl
								+ ",e.toString = " + ex.toString());
					}
				}
				// 本地文件不存在，会出现Null的情况
				if (localInputStream != null) {
					// Every matched resource is labelled text/javascript, whatever its actual
					// type.
					resourceStream = new MimeTypeInputStream("text/javascript",
							localInputStream);
				}
				break;
			}
		}
		return resourceStream;
	}

	/**
	 * 解压assets中的包到指定的目录下
	 * 
	 * @param context
	 * @param outPath
	 * @throws IOException
	 */
	private void unZipCommonFiles(Context context, String outPath,
			boolean isReWrite) throws IOException {
		File file = null;

		// 建立文件夹
		file = new File(outPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		InputStream is = context.getResources().getAssets()
				.open(mResourceName + ".zip");
		ZipInputStream zis = new ZipInputStream(is);
		ZipEntry zipEntry = null;
		byte[] buffer = new byte[1024];
		int count = 0;

		try {
			// 循环输出所有文件
			while ((zipEntry = zis.getNextEntry()) != null) {

				if (zipEntry.isDirectory()) {
					file = new File(outPath + File.separator + zipEntry.getName());
					if (isReWrite || !file.exists()) {
						file.mkdir();
					}
					continue;
				}

				file = new File(outPath + File.separator + zipEntry.getName());
				// With isReWrite false an existing file is skipped, and getNextEntry moves past
				// the unread entry data.
				if (!isReWrite && file.exists()) {
					continue;
				}
				file.createNewFile();

				FileOutputStream foutStream = new FileOutputStream(file);
				try {
					while ((count = zis.read(buffer)) > 0) {
						foutStream.write(buffer, 0, count);
					}
				} finally {
					foutStream.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * 获得解压后资源的路径，在/data/data/<packagename>/files/目录下<br>
	 * 即：/data/data/<packagename>/files/DPCommonFiles/
	 * 
	 * @param context
	 * @return
	 */
	private String getResourceFilePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/"
				+ mResourceName;
	}

	/**
	 * @param context
	 * @return
	 * @Description:缓存资源文件列表，此文件为资源包含文件的目录列表
	 * @eg.["arraylist.min.js", "md5.min.js"]
	 */
	private List<String> getResourcePathMaps(Context context) {

		if (context == null) {
			return null;
		}

		String resourceMapsFile = getResourceFilePath(context)
				+ "/" + mResourceName + ".json";

		// The list is read from disk only while it is empty. A failed read or parse clears it, so
		// the next call tries again.
		if (sResourceMaps == null || sResourceMaps.size() == 0) {

			InputStream is = null;
			try {
				is = new FileInputStream(resourceMapsFile);
				// The whole file is read in a single call into a buffer sized by available().
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				String fileMaps = new String(buffer);
				JSONArray jsonArray = new JSONArray(fileMaps);
				for (int i = 0; i < jsonArray.length(); i++) {
					sResourceMaps.add(jsonArray.optString(i, ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
				sResourceMaps.clear();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return sResourceMaps;
	}

	/**
	 * @Description:取parmas中检测到，需要更新文件/目录，同步到本地
	 * @param fileMaps
	 */
	public void updateResourcePathMap(String fileMaps) {
		List<String> resourceMaps = new ArrayList<String>();

		try {
			if (!TextUtils.isEmpty(fileMaps)) {
				JSONArray jsonArray = new JSONArray(fileMaps);
				for (int i = 0; i < jsonArray.length(); i++) {
					resourceMaps.add(jsonArray.optString(i, ""));
				}
				// The list is replaced only after the new JSON parses fully. Empty input or a
				// parse error leaves the previous list unchanged.
				sResourceMaps.clear();
				sResourceMaps = resourceMaps;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description:下载文件的线程
	 */
	private class DownloadTask implements Runnable {
		public String url;
		public String path;
		public PipedOutputStream out;

		DownloadTask(String url, PipedOutputStream out, String path) {
			this.url = url;
			this.out = out;
			this.path = path;
		}

		@Override
		public void run() {
			FileOutputStream fos = null;
			// 如果存在删除
			File targetFile = new File(path);
			try {
				File filePath = targetFile.getParentFile();
				// 创建路径
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				// 创建文件
				if (targetFile.exists()) {
					// An old file is deleted and recreated so the download starts from an empty
					// file.
					targetFile.delete();
				}
				targetFile.createNewFile();

				fos = new FileOutputStream(targetFile);

				DownloadService.execWithUrlConnection(url, out, fos);
				Log.d(TAG, "DownloadTask:downloaded url " + url);
			} catch (Exception e) {
				Log.e(TAG, "DownloadTask error in downloading:url=" + url
						+ ",e.toString=" + e.toString());
				// A partial file is removed so that a later match does not serve it as complete
				// and retries the download instead.
				targetFile.delete();
			} finally {
				try {
					// Closing the pipe lets the waiting reader finish, even when the download
					// failed.
					out.close();
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
