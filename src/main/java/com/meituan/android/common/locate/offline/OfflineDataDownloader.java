/*
 * Downloads offline positioning data for the geohash cells around a user's GPS fix once a cell has
 * been hit more than once. onLocationGot turns the fix into a precision-6 geohash for the given
 * cell type and a precision-7 one for wifi, and downloadOfflineData counts hits per geohash in
 * cellMap or wifiMap. On a repeat hit, up to three top-ranked geohashes go to downloadByClient,
 * which gates on a five-minute gap, wifi connectivity and a daily byte budget, then queues one
 * background task that posts a request per geohash in a nine-slot array. post builds the query,
 * and writeBinToFile stores a body marked successful as a .bin file, deleting it again if
 * checkFileComplete rejects its header or trailer. SharedPreferences hold the last download time
 * and the day's downloaded byte count across calls.
 */
package com.meituan.android.common.locate.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.p;
import com.meituan.android.common.locate.provider.LocateSdkVersionProvider;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.util.CIPStorageCenterFileAdapter;
import com.meituan.android.common.locate.util.LocateThreadPool;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.MTDateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OfflineDataDownloader {
	private static final String TAG = "OfflineDataDownloader ";
	/**
	 * 300000 ms, five minutes, the least time between two download batches, measured from
	 * lastDownTime.
	 */
	private static final long MIN_DOWNLOAD_GAP = 300000;
	/**
	 * Ten MiB cap on the total size of the offline folder; writeBinToFile writes nothing new once
	 * it is reached.
	 */
	private static final long STORAGE_DATA_LIMIT = 10 * 1024 * 1024;
	/**
	 * Two MiB daily budget, compared against the DownloadedData preference in reachDownloadMax.
	 */
	private static final long DOWNLOAD_DATA_LIMIT = 2 * 1024 * 1024;
	private static OfflineDataDownloader instance;
	private OkHttpClient httpClient;
	private Context context;
	private static SharedPreferences preferences;
	private String Url = "https://apimobile.meituan.com/locate/v2/sdk/station?";
	/**
	 * Maps geohash to hit count; cellMap holds precision-6 keys, wifiMap precision-7 keys.
	 */
	private HashMap<String, Integer> cellMap = new HashMap<>();
	private HashMap<String, Integer> wifiMap = new HashMap<>();
	/**
	 * Value the first four bytes of a complete .bin file must decode to.
	 */
	private static final int CHECK_HEAD_RESULT = 10440;

	private OfflineDataDownloader(Context context, OkHttpClient httpClient) {

		// With a null context the object is still built and cached by getInstance, but context and
		// httpClient stay unset.
		if (context == null) {
			LogUtils.d("OfflineDataDownloader context is null");
			return;
		}
		this.context = context;
		this.httpClient = httpClient;
		preferences = ConfigCenter.getConfigSharePreference(context);

	}

	/**
	 * Only the first call's context and client are kept; arguments of later calls are ignored.
	 */
	public static synchronized OfflineDataDownloader getInstance(Context context, OkHttpClient httpClient) {
		if (instance == null) {
			instance = new OfflineDataDownloader(context, httpClient);
		}
		return instance;
	}

	public void onLocationGot(Location location, String type) {
		if (location == null) {
			return;
		}

		LogUtils.d("OfflineDataDownloader onLocationGot");
		Bundle bundle = location.getExtras();

		// Missing extras default to 0.
		double gpsLat = bundle.getDouble("gpslat", 0);
		double gpsLng = bundle.getDouble("gpslng", 0);

		// The caller's type is passed through unchanged; post maps "gsm", "cdma" and "wifi" to
		// query types 1, 2 and 3.
		String cellGeoHash = Geohash.from(gpsLat, gpsLng, 6).toBase32String();
		LogUtils.d("OfflineDataDownloader gpsLat: " + gpsLat + " gpsLng: " + gpsLng);
		downloadOfflineData(type, cellGeoHash, cellMap);

		String wifiGeoHash = Geohash.from(gpsLat, gpsLng, 7).toBase32String();
		downloadOfflineData("wifi", wifiGeoHash, wifiMap);
	}

	/**
	 * 记录用户发起定位hit到的geohash（cell精度6，wifi精度7）及其hit次数，
	 * 再次hit时按照geohash的Rank列表（hit数从大到小排序，取前3个）发起下载，
	 * 下载此geohash以及邻近的8个，总共9个geohash的离线数据。
	 */
	private void downloadOfflineData(String type, String geohash, HashMap<String, Integer> m) {
		LogUtils.d("OfflineDataDownloader downloadOfflineData");
		// A first hit only records a count of 1; downloads start on the second hit. Example: first
		// fix in cell X gives {X:1}, the next gives {X:2}, and X ranks first among the entries
		// considered.
		if (m.containsKey(geohash)) {
			LogUtils.d("OfflineDataDownloader containsKey: " + geohash);
			Integer times = m.get(geohash);
			times = times + 1;
			m.put(geohash, times);
			LogUtils.d("OfflineDataDownloader geohash: " + geohash + " hit times: " + times);

			LinkedHashMap<String, Integer> map = sortMapByValue(m);

			int iter = 0;
			Iterator it = map.keySet().iterator();
			// iter is incremented inside the log call, so at most three ranked entries are
			// visited.
			while (it.hasNext() && iter < 3) {
				Object keyy = it.next();
				int num = map.get(keyy);
				LogUtils.d("OfflineDataDownloader rank " + (++iter) + " geoHash " + keyy + " useTimes " + num);
				if (num >= 1) {
					downloadByClient(httpClient, type, (String) keyy);
				}
			}
		} else {
			m.put(geohash, 1);
			LogUtils.d("OfflineDataDownloader hit " + geohash + " times 1");
		}
	}

	private File getBinFile(String fileName, String type) {
		File file = null;
		if (TextUtils.isEmpty(fileName)) {
			LogUtils.d("OfflineDataDownloader getFile type is null");
			return file;
		}

		m.a(context, CIPStorageCenterFileAdapter.CHANNEL, "offline", p.d);

		File dir = new File(context.getFilesDir(), "offline");
		if (!dir.exists()) {
			dir.mkdir();
		}
		// Files are named <geohash>.<type>.bin; an empty file is created when absent, so callers
		// normally receive an existing file.
		file = new File(dir, fileName + "." + type + ".bin");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	private boolean isFileExist(String fileName, String type) {
		boolean exist = false;
		if (TextUtils.isEmpty(fileName)) {
			LogUtils.d("OfflineDataDownloader getFile type is null");
			return exist;
		}
		// Relative path handed to m.a; existence is checked on the File it returns.
		String fullPath = "/offline/" + fileName + "." + type + ".bin";

		File file = m.a(context, CIPStorageCenterFileAdapter.CHANNEL, fullPath, p.d);
		exist = file.exists();
		return exist;
	}

	/**
	 * Sums file sizes recursively; a directory whose listFiles returns null counts as zero.
	 */
	private long getTotalSizeOfFilesInDir(final File file) {
		if (file.isFile())
			return file.length();
		final File[] children = file.listFiles();
		long total = 0;
		if (children != null)
			for (final File child : children)
				total += getTotalSizeOfFilesInDir(child);
		return total;
	}

	/**
	 * Synchronized, so posts from queued background tasks run one at a time on this instance.
	 */
	private synchronized void post(OkHttpClient httpClient, String geoHash, String type) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(Url);

			// Coordinates are the geohash cell's center, truncated, not rounded, to six decimals,
			// e.g. 39.90923456789 becomes 39.909234.
			Coordinate coordinate = Geohash.from(geoHash).getCenter();
			String lat = coordinate.getLatitude() + "";
			String lng = coordinate.getLongitude() + "";

			String[] strs = lat.split("\\.");
			String[] strss = lng.split("\\.");

			if (strs.length > 1) {
				String decimals = strs[1].length() > 6 ? strs[1].substring(0, 6) : strs[1];
				lat = strs[0] + "." + decimals;
			}
			if (strss.length > 1) {
				String decimals = strss[1].length() > 6 ? strss[1].substring(0, 6) : strss[1];
				lng = strss[0] + "." + decimals;
			}

			sb.append("location=");
			sb.append(lat);
			sb.append(",");
			sb.append(lng);


			// Types other than the three listed add no type parameter.
			if (!TextUtils.isEmpty(type)) {
				if ("gsm".equals(type)) {
					sb.append("&type=");
					sb.append("1");
				} else if ("cdma".equals(type)) {
					sb.append("&type=");
					sb.append("2");
				} else if ("wifi".equals(type)) {
					sb.append("&type=");
					sb.append("3");
				}
			}

			// When a file for this cell already exists, the train time OfflineSeek reads from it
			// is sent as traintime.
			boolean isFileExist = isFileExist(geoHash, type);
			if (isFileExist) {
				String fullPath = "/offline/" + geoHash + "." + type + ".bin";

				File file = m.a(context, CIPStorageCenterFileAdapter.CHANNEL, fullPath, p.d);
				String binFilePath = file.getAbsolutePath();
				sb.append("&traintime=");
				sb.append(OfflineSeek.getTrainTime(binFilePath));
			}

			LocateSdkVersionProvider provider = LocateSdkVersionProvider.getInstance();
			sb.append("&client_source=");
			// Package name and app version are joined with no separator.
			sb.append(provider.getAppPackageName() + provider.getAppVersion());

			LogUtils.d("OfflineDataDownloader url: " + sb.toString());
			Request.Builder builder = new Request.Builder().url(sb.toString()).addHeader("X-Stream-Response", "1")
					.addHeader("parse", "false");

			LocationUtils.addUserInfoInRequestBuilder(builder);

			Request request = builder.build();
			try {
				Response response = httpClient.newCall(request).execute();
				if (response.isSuccessful()) {
					String statusCode = null;
					Headers headers = response.headers();
                    // Success is judged by the X-StatusCode header, not only the HTTP status; if
                    // the header repeats, the last value wins.
                    for(int i = 0,size = headers.size(); i < size; i++){
                    	String headerName = headers.name(i);
                    	String headerValue = headers.get(headerName);
                        LogUtils.d("OfflineDataDownloader  header name :" + headerName + "header value: " + headerValue);
                        if ("X-StatusCode".equals(headerName)) {
                            statusCode = headerValue;
                        }
					}

					if ("200".equals(statusCode)) {
						LogUtils.d("OfflineDataDownloader download offline data success " + geoHash + " " + type);
						writeBinToFile(response.body().byteStream(), geoHash, type);
					} else {
						LogUtils.d("OfflineDataDownloader download offline data failed " + geoHash + " " + type + " " + statusCode);
					}
				} else {
					LogUtils.d("OfflineDataDownloader request offline data service failed");
				}

				// The body's content length is added to the daily counter for every response that
				// reaches this point, whether or not it was written.
				long contentLen = response.body().contentLength();
				long totalLen = preferences.getLong("DownloadedData", 0) + contentLen;
				preferences.edit().putLong("DownloadedData", totalLen).apply();
				response.close();
			} catch (IOException e) {
				LogUtils.d("OfflineDataDownloader download exception: " + e.getMessage());
			}
		} catch (Throwable e) {
			// Any throwable is swallowed, so one failing cell does not stop the task's loop over
			// the remaining cells.
			LogUtils.d("OfflineDataDownloader post exception: " + e.getMessage());
		}
	}

	private void writeBinToFile(InputStream is, String geoHash, String type) {
		File folder = m.a(context, CIPStorageCenterFileAdapter.CHANNEL, "offline", p.d);
		// At or above the storage cap the method returns before reading the stream.
		if (folder != null && folder.exists()) {
			long size = getTotalSizeOfFilesInDir(folder);
			if (size >= STORAGE_DATA_LIMIT) {
				LogUtils.d("OfflineDataDownloader offline data has reached max");
				return;
			}

			File file0 = new File(folder.getAbsolutePath() + "\\" + geoHash + "." + type + ".bin");
			// A non-empty older file for the same cell is removed before rewriting.
			if (file0.exists() && file0.length() != 0) {
				file0.delete();
				LogUtils.d("OfflineDataDownloader " + file0.getAbsolutePath() + " has been deleted");
			}
		}

		FileOutputStream os;
		try {
			// getBinFile recreates the file if needed, and FileOutputStream truncates it before
			// writing.
			File oriFile = getBinFile(geoHash, type);
			os = new FileOutputStream(oriFile);
			int byteRead;
			byte[] buffer = new byte[4096];
			while ((byteRead = is.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, byteRead);
			}
			os.close();
			is.close();
			LogUtils.d("OfflineDataDownloader write bin to file success " + geoHash);
		} catch (Exception e) {
			LogUtils.d("write bin to file error " + geoHash);

		}

		// Verification runs even after a write error, so a partial file fails the check and is
		// deleted.
		boolean complete = checkFileComplete(geoHash, type);
		if (!complete) {
			LogUtils.d("OfflineDataDownloader checkFileComplete failed " + geoHash);
			getBinFile(geoHash, type).delete();
		} else {
			LogUtils.d("OfflineDataDownloader checkFileComplete success");
		}
	}

	/**
	 * A file is complete only when its first four bytes decode to CHECK_HEAD_RESULT and its last
	 * four to Integer.MAX_VALUE; a file shorter than four bytes makes seek throw, which returns
	 * false.
	 */
	private boolean checkFileComplete(String geoHash, String type) {
		File file = getBinFile(geoHash, type);
		if (file != null && file.exists()) {
			byte[] header = new byte[4];
			byte[] eof = new byte[4];
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file, "r");

				raf.read(header, 0, 4);
				long start = file.length() - 4;
				raf.seek(start);
				raf.readFully(eof);

				boolean checkOn = LocationUtils.getIntFrom4Ba(header) == CHECK_HEAD_RESULT;
				boolean checkOff = Integer.MAX_VALUE == LocationUtils.getIntFrom4Ba(eof);
				if (checkOn && checkOff) {
					return true;
				} else {
					return false;
				}
			} catch (Throwable e) {
				LogUtils.d("OfflineDataDownloader checkFileComplete exception: " + e.getMessage() + "file name: " + file.getName());
				return false;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						LogUtils.d("OfflineDataDownloader close file exception: " + e.getMessage());
					}
				}
			}
		}
		return false;
	}

	/**
	 * Orders entries by descending count; Collections.sort is stable, so ties keep the source
	 * map's iteration order.
	 */
	public LinkedHashMap<String, Integer> sortMapByValue(Map<String, Integer> oriMap) {

		LinkedHashMap<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
		if (oriMap == null || oriMap.isEmpty())
			return sortedMap;
		else {

			List<Map.Entry<String, Integer>> entryList = new ArrayList<>(oriMap.entrySet());
			Collections.sort(entryList, new Comparator<Map.Entry<String, Integer>>() {
				public int compare(Map.Entry<String, Integer> entry1, Map.Entry<String, Integer> entry2) {
					int v1 = 0, v2 = 0;
					try {
						v1 = entry1.getValue();
						v2 = entry2.getValue();
					} catch (NumberFormatException e) {
						v1 = 0;
						v2 = 0;
					}
					return v2 - v1;
				}
			});
			for (Map.Entry<String, Integer> str : entryList) {
				sortedMap.put(str.getKey(), str.getValue());
			}

		}
		return sortedMap;
	}

	/**
	 * 异步下载此geohash及其邻近的8个geohash的离线数据
	 */
	private void downloadByClient(final OkHttpClient client, final String type, final String geoHashLocation) {
		if (client == null) {
			LogUtils.d("OfflineDataDownloader client is null");
			return;
		}
		// On a new day DownloadedData is reset to 0 before the budget check.
		long time = preferences.getLong("lastDownTime", 0);
		if (!MTDateUtils.isSameDay(time, System.currentTimeMillis())) {
			preferences.edit().putLong("DownloadedData", 0).apply();
		}

		// lastDownTime is updated only after every gate passes, so within one ranking loop the
		// first accepted geohash stamps the time and the later ones stop here.
		if (System.currentTimeMillis() - time < MIN_DOWNLOAD_GAP) {
			LogUtils.d("OfflineDataDownloader gap is too short");
			return;
		}

		if (!LocationUtils.isWifiConnected(context)) {
			LogUtils.d("OfflineDataDownloader wifi unconnected");
			return;
		}

		if (reachDownloadMax()) {
			LogUtils.d("OfflineDataDownloader reachDownloadMax");
			return;
		}
		// The stamp is written before queuing, so the gap counts from when the batch was
		// scheduled.
		preferences.edit().putLong("lastDownTime", System.currentTimeMillis()).apply();
		final Geohash geohash = Geohash.from(geoHashLocation);
		final Geohash[] geoArray = new Geohash[9];

		Geohash[] adjacentGeohashArray = geohash.getAdjacent();
		geoArray[0] = geohash;
		// Slot 0 holds the hit geohash and the adjacent ones follow from slot 1.
		for (int i = 0; i < adjacentGeohashArray.length; i++) {
			geoArray[i + 1] = adjacentGeohashArray[i];
		}
		// The nine posts run sequentially on one pool thread; an empty type skips them all.
		LocateThreadPool.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < geoArray.length; i++) {
					Geohash geoHashT = geoArray[i];

					if (!TextUtils.isEmpty(type)) {
						post(client, geoHashT.toBase32String(), type);
					}
				}
			}
		});
	}

	/**
	 * 当天已下载的离线数据量是否达到上限
	 *
	 * @return
	 */
	private synchronized boolean reachDownloadMax() {
		// Checked only before a batch is scheduled, so the posts of a batch already under way
		// still run.
		return preferences.getLong("DownloadedData", 0) >= DOWNLOAD_DATA_LIMIT;
	}
}
