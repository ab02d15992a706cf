/*
 * Fetches open-screen ads (one splash slot and one guide slot) from a remote endpoint, downloads
 * their images into the app cache directory, and keeps the ad objects as Base64 Java-serialized
 * strings in a private SharedPreferences file. The request methods go through fetchAds, which
 * makes the singleton the listener. A finished response is decoded and passed to dispatchAds,
 * which picks the ad for each slot, queues image downloads through OkHttp and stores the requested
 * slots. hasAvailableAd later reloads both slots from preferences and checks each ad's time
 * window, its cached image and its shown-mark.
 */
package com.dianping.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.model.OpenScreenAd;
import com.dianping.model.PicAd;
import com.dianping.model.ResourceAd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Acts as its own network listener, so every request callback lands on the single shared instance.
 */
public class OpenScreenAdManager implements RequestListener {

	/**
	 * Created lazily by getInstance and reset to null by clear().
	 */
	private static OpenScreenAdManager instance;

	/**
	 * One preferences file holds both shown-marks and both serialized ad caches.
	 */
	private SharedPreferences prefs;

	private MApiRequestSpec request;

	/**
	 * Filled only by loadCachedAds; dispatchAds writes to preferences, not to these fields.
	 */
	private OpenScreenAd splashAd;
	private OpenScreenAd guideAd;

	private OkHttpClient client = new OkHttpClient();

	static {
		com.meituan.android.paladin.Paladin.record("5dea687998d8681c69fb3211b35cb63d");
	}

	private OpenScreenAdManager() {
		prefs = MerBaseApplication.instance().getSharedPreferences("sp_key_advertisement_config", Context.MODE_PRIVATE);
	}

	/**
	 * Builds a new instance on the first call, and again after clear() has reset it.
	 */
	public static OpenScreenAdManager getInstance() {
		if (instance == null) {
			instance = new OpenScreenAdManager();
		}
		return instance;
	}

	/**
	 * Stores the ad's showTime as the splash shown-mark; a null ad stores an empty string, which
	 * resets the mark.
	 */
	public void saveAdShowTime(OpenScreenAd ad){
		if(prefs != null){
			String shownTimeString = ad != null ? String.valueOf(ad.showTime) : "";
			prefs.edit().putString("key_advertisement_show_time_stamp",shownTimeString).apply();
		}
	}
	
	public void saveGuideShowTime(OpenScreenAd ad){
		if(prefs != null){
			String shownTimeString = ad != null ? String.valueOf(ad.showTime) : "";
			prefs.edit().putString("key_guide_show_time_stamps",shownTimeString).apply();
		}
	}

	/**
	 * Returns an empty string when prefs is missing or the key was never written.
	 */
	private String getShowCountInfo(String key){
		String value = "";
		if(prefs != null){
			value = prefs.getString(key,"");
		}
		return value;
	}

	/**
	 * Drops the cached slots, the HTTP client and the singleton, so the next getInstance call
	 * starts with fresh state.
	 */
	public void clear(){
		guideAd = null;
		splashAd = null;
		client = null;
		instance = null;
	}

	/**
	 * Reads the splashAd field as last loaded by loadCachedAds; the ad passes only if its time
	 * window is open, its first picture has a URL with a cached file, and its showTime string
	 * differs from the stored mark (showTime 1000 with stored mark "1000" gives null).
	 */
	public OpenScreenAd getValidSplashAd() {
		OpenScreenAd ad = splashAd;
		if (ad != null && isShowTimeValid(ad) && ad.pic != null && ad.pic.length >= 1) {
			if (TextUtils.isEmpty(ad.pic[0].picUrl)) {
				return null;
			}
			// Only the first picture is checked; later pictures do not make the splash ad valid.
			File file = getCachedImageFile(ad.pic[0].picUrl);
			if (file != null && file.exists()) {
				// 当前时效已展示过则不再展示
				if (TextUtils.equals(getShowCountInfo("key_advertisement_show_time_stamp"), getShowTimeString(ad))) {
					return null;
				}
				return ad;
			}
			return null;
		}
		return null;
	}


	// 获取有效的新手引导
	public OpenScreenAd getValidGuideAd(){
		// Unlike the splash check, the guide passes when any one picture has a cached file; an
		// empty picture array leaves exists false and returns null.
		if (guideAd != null && guideAd.pic != null) {


			if (!isShowTimeValid(guideAd)) return null;

			//验证当前时效的展示次数
			String showTimeString = getShowTimeString(guideAd);
			String validShowTimeString = getShowCountInfo("key_guide_show_time_stamps");
			if(TextUtils.equals(validShowTimeString,showTimeString)){
				return null;
			}

			boolean exists = false;
			for (PicAd picAd : guideAd.pic) {
				if (picAd != null && !TextUtils.isEmpty(picAd.picUrl)) {
					File file = getCachedImageFile(picAd.picUrl);
					if (file != null && file.exists()) {
						exists = true;
						break;
					}
				}
			}
			if (exists) {
				return guideAd;
			}
		}
		return  null;
	}


	/**
	 * Missing or unparsable fields keep their default 0, and endTime 0 counts as expired. For
	 * example, beginTime 100 with endTime 50 is expired, and so is showTime 60 with endTime 50.
	 */
	private boolean isTimesOverAdv(OpenScreenAd ad) {

		if (ad == null) {
			return true;
		}

		long currentTime = System.currentTimeMillis();
		long beginTime = 0, endTime = 0, showTime = 0;
		// Parsing stops at the first failure, so a bad endTime leaves it 0 even when beginTime
		// parsed.
		try {
			beginTime = Long.valueOf(ad.beginTime);
			endTime = Long.valueOf(ad.endTime);
			showTime = Long.valueOf(ad.showTime);
		} catch (Exception e){
			Log.e(getClass().getSimpleName(), e.getMessage());
		}

		/**
		 * field不合法或者已经过期
		 */
		if(endTime <= 0 || endTime < beginTime || showTime > endTime ) {
			return true;
		}

		/**
		 * 当前时间大于有效时间，则为过期
		 */
		if (currentTime > endTime) {
			return true;
		}
		return false;
	}

	private boolean isSplashAdExpired() {
		return isTimesOverAdv(splashAd);
	}

	private boolean isGuideAdExpired() {
		return isTimesOverAdv(guideAd);
	}

	/**
	 * Reloads both slots from preferences first, so the answer reflects the last stored response
	 * and overwrites the in-memory fields.
	 */
	public boolean hasAvailableAd() {
	    loadCachedAds();
		OpenScreenAd splash = getValidSplashAd();
		OpenScreenAd guide = getValidGuideAd();
	    return splash != null || guide != null;
	}

	/**
	 * 满足3个时间条件，则为可显示，否则为不可显示
	 */
	private boolean isShowTimeValid(OpenScreenAd openScreenAd){

		if (openScreenAd == null) {
			return false;
		}

		// Parsing order is showTime, beginTime, endTime; a failure leaves the later values at 0,
		// and endTime 0 makes the check fail. With beginTime 1000, showTime 2000, endTime 5000:
		// now 3000 passes, while now 1500 fails because it is before showTime.
		long currentTime = System.currentTimeMillis();
		long beginTime = 0, endTime = 0, showTime = 0;
		try {
			showTime = Long.valueOf(openScreenAd.showTime);
			beginTime = Long.valueOf(openScreenAd.beginTime);
			endTime = Long.valueOf(openScreenAd.endTime);
		} catch (NumberFormatException e){
			Log.e(getClass().getSimpleName(), "long parse failed");
		}

		if (currentTime >= showTime && currentTime >= beginTime && currentTime <= endTime) {
			return true;
		}
		return false;
	}

	/**
	 * 获取开屏广告展示时间标识字符串
	 */
	private String getShowTimeString(OpenScreenAd openScreenAd){
		// Must produce the same text as saveAdShowTime and saveGuideShowTime, because validity
		// compares the two strings for equality.
		return openScreenAd != null ? String.valueOf(openScreenAd.showTime) : "";
	}

	/**
	 * The resource lists "[3]" and "[2]" must match the switch cases in dispatchAds exactly, or
	 * nothing is cached.
	 */
	public void requestSplashAd() {
		fetchAds("[3]");
	}

	public void requestGuideAd() {
		fetchAds("[2]");
	}

	public void requestAllAds() {
		isSplashAdExpired();
		isGuideAdExpired();
		fetchAds("[2,3]");
	}

	/**
	 *
	 * @param resourcesJsonStr e.g "[2,3]"
	 */
	private void fetchAds(String resourcesJsonStr) {
		try {
			// The list is URL-encoded, so "[2,3]" becomes "%5B2%2C3%5D"; both handlers recover it
			// by decoding the text after the last '='. This works because the encoded list
			// contains no '='. Caching is disabled, so each call reaches the network.
			String url = "https://apie.dianping.com/merchant/ads/fetchdelivery.mp?resourceIdsJson=" + URLEncoder.encode(resourcesJsonStr, "UTF-8");
			request = SecureMApiRequest.getWithDecoder(url, CacheType.DISABLED, ResourceAd.DECODER);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Results arrive through onRequestFinish or onRequestFailed on this same instance.
		getMapiService().exec(request, this);
	}

	/**
	 * Requests both slots, like requestAllAds without the expiry checks.
	 */
	public void refreshAds(){
		fetchAds("[2,3]");
	}

	/**
	 * A missing or unreadable cache gives null for that slot.
	 */
	private void loadCachedAds() {
		splashAd = readSplashCache();
		guideAd = readGuideCache();
	}

	/**
	 * A null ad is serialized as an empty String, so readSplashCache's cast later fails and yields
	 * null; storing null therefore empties the slot.
	 */
	private void cacheSplashAd(OpenScreenAd ad){
		try {
			putSerializable("key_cache_data_new", ad);
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	private void cacheGuideAd(OpenScreenAd ad){
		try {
			putSerializable("key_guide_cache_data_new", ad);
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}

    /**
     * For each non-null ad with pictures, subType 128 becomes the splash candidate and 256 the
     * guide candidate, and a later match replaces an earlier one. Every picture of every such ad
     * is downloaded, whatever its subType.
     */
    private void dispatchAds(OpenScreenAd[] openScreenAds, String resourcesJsonStr) {
		// Cache ad info
		OpenScreenAd splash = null;
		OpenScreenAd guide = null;
		if (openScreenAds != null && openScreenAds.length > 0) {
			for (OpenScreenAd ad : openScreenAds) {
				if (ad != null && ad.pic != null) {
					if (ad.subType == 128) {
						splash = ad;
					}
					if (ad.subType == 256) {
						guide = ad;
					}

					for (PicAd picAd : ad.pic) {
						if (picAd != null && picAd.picUrl != null && !TextUtils.isEmpty(picAd.picUrl)) {
							downloadImage(picAd.picUrl);
						}
					}
				}
			}
		}

		// Only the requested slots are written, and a requested slot with no matching ad is stored
		// as null. For example, "[3]" with only a guide ad empties the splash cache and leaves the
		// guide cache untouched.
		switch (resourcesJsonStr) {
			case "[3]":
				cacheSplashAd(splash);
				break;
			case "[2]":
				cacheGuideAd(guide);
				break;
			case "[2,3]":
				cacheSplashAd(splash);
				cacheGuideAd(guide);
				break;
			default:
				break;
		}
	}

    /**
     * An absent key gives null; corrupt data or the empty-String placeholder throws and is mapped
     * to null.
     */
    private @Nullable OpenScreenAd readGuideCache() {
        OpenScreenAd guideAd;
        Object cached;
        try {
            cached = getSerializable("key_guide_cache_data_new");
            guideAd = (OpenScreenAd) cached;
        } catch (Exception e) {
            return null;
        }
        return guideAd;
    }

	private @Nullable OpenScreenAd readSplashCache() {
		OpenScreenAd openScreenAd;
		Object cached;
		try {
			cached = getSerializable("key_cache_data_new");
			openScreenAd = (OpenScreenAd) cached;
		} catch (Exception e) {
			return null;
		}
		return openScreenAd;

	}

	/**
	 * 存储一个对象
	 */
	private void putSerializable(String key, Object obj) throws IOException {
		if (null != prefs) {
			OutputStream output = null;
			ObjectOutputStream oos = null;
			String objBase64 = "";
			try {
				output = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(output);
				// A null object is written as an empty String so that the key is still
				// overwritten.
				oos.writeObject(obj == null ? "" : obj);
				byte[] objBytes = ((ByteArrayOutputStream)output).toByteArray();
				// Base64.DEFAULT output may contain line breaks; getSerializable decodes with the
				// same flag.
				objBase64 = new String(Base64.encode(objBytes, Base64.DEFAULT));
				output.close();
				oos.close();

				SharedPreferences.Editor edit = prefs.edit();
				// apply() writes asynchronously, but later reads through the same prefs object
				// already see the new value.
				edit.putString(key, objBase64).apply();
			} catch (IOException e) {
				throw e;
			}
		}
	}

	/**
	 * 获得存储的一个对象
	 */
	private Object getSerializable(String key) throws IOException,
			ClassNotFoundException {
		// An absent or empty value returns null, which the readers treat as no cached ad.
		String objBase64 = "";
		if(prefs != null){
			objBase64 = prefs.getString(key, "");
		}
		if (TextUtils.isEmpty(objBase64)) {
			return null;
		}
		// Malformed Base64 throws IllegalArgumentException, which the readers' catch of Exception
		// turns into null.
		byte[] objBytes = Base64.decode(objBase64.getBytes(), Base64.DEFAULT);
		InputStream input = new ByteArrayInputStream(objBytes);
		ObjectInputStream ois = new ObjectInputStream(input);
		Object obj = ois.readObject();
		input.close();
		ois.close();

		return obj;
	}

	/**
	 * 下载图片
	 */
	private void downloadImage(final String url){
		// The download runs on OkHttp's threads, so the file is written off the caller's thread;
		// failures are dropped silently.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Request httpRequest = new Request.Builder().url(url).build();
		client.newCall(httpRequest).enqueue(new Callback() {
			@Override
			public void onFailure(@NonNull Call call, @NonNull IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// Only successful responses are written, and the response is closed in finally
					// after writeImageToCache has read its stream.
					if (response != null && response.isSuccessful()) {
						ResponseBody responseBody = response.body();
						InputStream input = responseBody != null ? responseBody.byteStream() : null;
						writeImageToCache(url, input);
					}
				} finally {
					if (response != null) {
						response.close();
					}
				}
			}
		});
	}

	/**
	 * An image that is already cached is never rewritten. Data goes to a temp file in the same
	 * directory and is renamed at the end, so the exists() checks in the validity methods never
	 * see a partial file.
	 */
	private void writeImageToCache(String urlString, InputStream inputStream) {
		if (inputStream == null || TextUtils.isEmpty(urlString)) {
			return;
		}
		File dir = getCacheDirectory();
		if (dir == null) {
			return;
		}

		if (!dir.exists()) {
			// mkdir creates only the last directory level, which is enough for the app cache
			// directory.
			if (!dir.mkdir()) {
				return;
			}
		}

		File file = new File(dir, toCacheFileName(urlString));
		if(file != null && file.exists()) return;

		// 先写入临时文件，创建失败时放弃写入
		File tmpFile;
		try {
			tmpFile = File.createTempFile("img", ".tmp", dir);
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
			return;
		}

		// 缓存图片，写完后再改名为缓存文件
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(tmpFile);
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			fileOutputStream = null;
			inputStream.close();
			// If the rename fails, the temp file still exists and is deleted in finally; after a
			// successful rename, finally finds nothing to delete.
			tmpFile.renameTo(file);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					Log.e(getClass().getSimpleName(), "close failed");
				}
			}
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
		}
	}

	/**
	 * The extension is stripped only when the last dot comes after the last slash, then the rest
	 * is URL-encoded, so "img/a.png" maps to "img%2Fa". URLs that differ only in their extension
	 * share one file.
	 */
	private String toCacheFileName(String urlString) {
		String cacheName = "";
		if (TextUtils.isEmpty(urlString)) {
		} else {
			try {
				int dot = urlString.lastIndexOf(".");
				String base = dot > urlString.lastIndexOf("/") ? urlString.substring(0, dot) : urlString;
				cacheName = URLEncoder.encode(base, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(getClass().getSimpleName(), e.getMessage());
			}
		}
		return cacheName;
	}

	private File getCacheDirectory() {
		File dir = null;
		try {
			dir = MerBaseApplication.instance().getCacheDir();
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
		return dir;
	}

	/**
	 * Always builds the path, whether or not the file exists; callers must check exists(). Its
	 * name matches the one writeImageToCache uses.
	 */
	public File getCachedImageFile(String url) {
		File dir = getCacheDirectory();

		if (dir == null) {
			return null;
		}
		File file = new File(dir, toCacheFileName(url));
		return file;
	}

	private MApiService getMapiService() {
		return (MApiService) DPApplication.instance().getService("mapi");
	}

	/**
	 * Only DPObject results are handled; any decode or parse exception is logged and nothing is
	 * cached.
	 */
	public void handleRequestFinished(MApiRequestSpec request, MApiResponse response) {
		if (response != null && response.result() instanceof DPObject) {
			DPObject dpObject = (DPObject) response.result();
			try {
				final ResourceAd resourceAd = (ResourceAd) dpObject.decodeToObject(request.getDecoder());
				// Takes the resource list back from the request URL so dispatchAds knows which
				// slots to overwrite.
				String resources = request.getUrl().substring(request.getUrl().lastIndexOf("=") + 1);
				resources = URLDecoder.decode(resources,"UTF-8");
                dispatchAds(resourceAd != null ? resourceAd.openScreenAd : null, resources);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "onRequestFinish: " + e.getMessage());
			}
		}
	}

	public void handleRequestFailed(MApiRequestSpec request, MApiResponse response) {
		// Resets the splash shown-mark, and the guide shown-mark unless only splash was requested,
		// so an ad already shown in its period counts as unshown again.
		// Passing a null ad list then empties the cache slots of the requested types.
		saveAdShowTime(null);
		try {
            String resources = request.getUrl().substring(request.getUrl().lastIndexOf("=") + 1);
			resources = URLDecoder.decode(resources,"UTF-8");
			if (!"[3]".equals(resources)) {
				saveGuideShowTime(null);
			}
            dispatchAds(null, resources);
        } catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Start and progress events are ignored.
	 */
	public void handleRequestStarted(MApiRequestSpec request) {}

	public void handleRequestProgress(MApiRequestSpec request, int currentSize, int totalSize) {}

	/**
	 * Each listener callback casts its arguments to the request-spec and response types and
	 * forwards them to the matching handle method.
	 */
	@Override
	public void onRequestFinish(Request2 request, Response2 response) {
		handleRequestFinished((MApiRequestSpec) request, (MApiResponse) response);
	}

	@Override
	public void onRequestFailed(Request2 request, Response2 response) {
		handleRequestFailed((MApiRequestSpec) request, (MApiResponse) response);
	}

	@Override
	public void onRequestStart(Request2 request) {
		handleRequestStarted((MApiRequestSpec) request);
	}

	@Override
	public void onRequestProgress(Request2 request, int currentSize, int totalSize) {
		handleRequestProgress((MApiRequestSpec) request, currentSize, totalSize);
	}
}
