/*
 * Serves bundled resources from local storage when a requested URL ends with a known resource
 * name. init unpacks the DPCommonFiles.zip asset into the app's files directory on a background
 * task. match checks the URL against the name list read from DPCommonFiles.json and opens the
 * local file. If that file is missing, match returns a pipe while DownloadTask fetches the URL and
 * saves it to the same path. The task, the list and the checked flag are static, so every handler
 * instance shares them, and updateResourcePathMap replaces the list.
 */
package com.dianping.zeus.cache;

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

public class CommonFilesResourceHandler implements ICachedResourceHandler {
	private static final String TAG = "CommonFiles";
	/**
	 * Shared by all instances, so a second init while an unpack is running does not start another
	 * one.
	 */
	private static AsyncTask<Context, Void, Boolean> sInitTask;
	private ExecutorService mDownloadExecutors;
	private static List<String> sResourceMaps = new ArrayList<String>();
	/**
	 * Set only in onPostExecute. It becomes true after the first successful unpack, and later
	 * tasks then return at once.
	 */
	private static boolean isChecked = false;
	private Context context;
	
	@Override
	public void init(Context context) {
		this.context = context;
		// A running task is left alone. A finished task or a missing one is replaced by a new
		// task.
		if (null == sInitTask
				|| sInitTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (sInitTask != null) {
				sInitTask.cancel(true);
			}
			sInitTask = new AsyncTask<Context, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Context... params) {
					if(isChecked){
						return true;
					}
					Context c = params[0];
					boolean is_ok = false;
					try {
						// With reWrite false, files that already exist are kept, so only missing
						// entries get written.
						unZipCommonFiles(c, getResourceFilePath(c), false);
						is_ok = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return is_ok;
				}

				@Override
				protected void onPostExecute(Boolean is_ok) {
					// Runs on the UI thread. A failed unpack leaves the flag false, so the next
					// init tries again.
					isChecked = is_ok;
				}
			};
			sInitTask.execute(context);
		}

	}

	@Override
	public MimeTypeInputStream match(Context context, final String host,
			final String url) {
		MimeTypeInputStream mimeI = null;
		String path = null;
		List<String> indexs = getResourcePathMaps(context);
		for (String index : indexs) {
			if (!url.endsWith(index)) {
				continue;
			}
			path = getResourceFilePath(context) + "/" + index;
			InputStream is = null;
			try {
				is = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				Log.d(TAG, "Failed to load from local file " + "url=" + url);
				if (mDownloadExecutors == null
						|| mDownloadExecutors.isShutdown()) {
					mDownloadExecutors = Executors.newFixedThreadPool(5);
				}

				try {
					// DownloadTask gives out and a stream for path to
					// DownloadService.execWithUrlConnection, then closes out when it ends.
					PipedOutputStream out = new PipedOutputStream();
					is = new PipedInputStream(out);
					// async download and save file
					mDownloadExecutors.execute(new DownloadTask(url, out, path));

				} catch (Exception ee) {
					Log.e(TAG, "startDownloadResource:url = " + url
							+ ",e.toString = " + ee.toString());
				}

			}
			if (is != null) {
				// Every match is labelled text/javascript, whatever its extension.
				mimeI = new MimeTypeInputStream("text/javascript", is);
			}
			break;
		}
		// Null when no name matches the URL or when neither stream could be opened.
		return mimeI;
	}

	public static void unZipCommonFiles(Context context, String unzipDir,
										boolean reWrite) throws IOException {

		int BUFFER = 1024;
		File outDirF = new File(unzipDir);
		if (!outDirF.exists()) {
			outDirF.mkdirs();
		}

		InputStream is = context.getResources().getAssets()
				.open("DPCommonFiles.zip");
		ZipInputStream zipIS = new ZipInputStream(is);

		try {
			ZipEntry entry = zipIS.getNextEntry();

			while (entry != null) {
				String filename;
				int count;
				if (entry.isDirectory()) {
					String dir = unzipDir + File.separator + entry.getName();
					File f = new File(dir);
					// Existing directories and files are skipped unless reWrite is true.
					if (reWrite || !f.exists()) {
						f.mkdir();
					}
				} else {

					filename = entry.getName();
					byte data[] = new byte[BUFFER];
					String outFile = unzipDir + File.separator + filename;
					File f = new File(outFile);
					if (reWrite || !f.exists()) {
						f.createNewFile();

						FileOutputStream fos = new FileOutputStream(outFile);

						try {
							// read stops at the end of the current entry, so each file gets only
							// its own bytes.
							while ((count = zipIS.read(data)) > 0) {
								fos.write(data, 0, count);
							}
						} finally {
							fos.close();
						}
					}
				}
				entry = zipIS.getNextEntry();
			}
		} finally {
			zipIS.close();
		}
	}

	public static String getResourceFilePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/DPCommonFiles";
	}

	public static List<String> getResourcePathMaps(Context context) {
		if (context != null) {
			String mapPath = getResourceFilePath(context)
					+ "/DPCommonFiles.json";
			// The JSON is read only while the cached list is empty. A read or parse failure clears
			// the list, so the next call tries again.
			if (sResourceMaps == null || sResourceMaps.size() == 0) {
				InputStream is = null;
				try {
					is = new FileInputStream(mapPath);
					byte[] buffer = new byte[is.available()];
					is.read(buffer);
					String json = new String(buffer);
					JSONArray array = new JSONArray(json);
					for (int i = 0; i < array.length(); i++) {
						sResourceMaps.add(array.optString(i, ""));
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
			// Callers get the shared list itself. updateResourcePathMap clears that list before
			// swapping in a new one.
			return sResourceMaps;
		}
		return null;
	}

	public void updateResourcePathMap(String mapString) {
		List<String> maps = new ArrayList<String>();
		try {
			// Empty input or JSON that fails to parse leaves the current list unchanged, because
			// the clear comes after parsing.
			if (!TextUtils.isEmpty(mapString)) {
				JSONArray array = new JSONArray(mapString);
				for (int i = 0; i < array.length(); i++) {
					maps.add(array.optString(i, ""));
				}
				sResourceMaps.clear();
				sResourceMaps = maps;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class DownloadTask implements Runnable {
		public String url;
		public PipedOutputStream out;
		public String path;

		public DownloadTask(String url, PipedOutputStream out, String path) {
			this.url = url;
			this.out = out;
			this.path = path;
		}

		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fo = null;
			try {
				File file = new File(path);
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Any earlier partial file is deleted, so the download writes into an empty file.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				fo = new FileOutputStream(file);

				DownloadService.execWithUrlConnection(url,out, fo);
				Log.d(TAG, "DownloadTask:downloaded url " + url);

			} catch (Exception e) {
				Log.e(TAG, "DownloadTask error in downloading:"
						+ "url=" + url + ",e.toString=" + e.toString());
				// A failed download removes the file, so the next match for this URL finds no file
				// and downloads it again.
				new File(path).delete();
			} finally {
				try {
					// Closing the writing end lets the reader of the PipedInputStream see end of
					// stream instead of waiting.
					out.close();
					if (is != null) {
						is.close();
					}
					if (fo != null) {
						fo.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	};

}
