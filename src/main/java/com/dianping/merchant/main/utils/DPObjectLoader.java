/*
 * Wraps an MApiService request with an on-disk cache of DPObject results, stored under the decimal
 * hashCode of the request URL. load reads the cache only for URLs that already succeeded over the
 * network during this process and still have an entry; otherwise it sends the request with this
 * loader as the handler. Network successes are written to the cache in the background and then
 * forwarded. Network failures fall back to the cache when an entry exists. Each instance keeps one
 * request, service and callback at a time, so calling load again replaces those fields for results
 * still pending.
 */
package com.dianping.merchant.main.utils;

import android.os.AsyncTask;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.utils.DPObjectCacheUtils;
import com.dianping.utils.DSLog;

import java.util.ArrayList;
import java.util.List;

public class DPObjectLoader implements FullRequestHandle<MApiRequest, MApiResponse> {

	private DPObjectCacheUtils mCache;
	/**
	 * Static, so all loaders share it; a URL is added after each network success, without a
	 * duplicate check, and nothing shown ever removes one.
	 */
	private static List<String> sLoadedList = new ArrayList<String>();
	private FullRequestHandle<MApiRequest, MApiResponse> mCallback;
	private MApiRequest mRequest;
	private MApiService mService;
	private MApiResponse mFailedResponse;

	public DPObjectLoader() {
		mCache = DPObjectCacheUtils.getInstance(DPApplication.instance());
	}

	/**
	 * 载入数据
	 * @param service MapiService
	 * @param request MApiRequest
	 * @param callback callback
	 */
	public void load(MApiService service, MApiRequest request, FullRequestHandle<MApiRequest, MApiResponse> callback) {
		if (service == null || request == null || callback == null) {
			DSLog.e("DPObjectLoader的load方法参数不能为空");
			return;
		}
		mCallback = callback;
		mRequest = request;
		mService = service;
		// Cleared so that a cache miss on this path sends a network request instead of reporting
		// an earlier failure.
		mFailedResponse = null;
		// A cache entry left from an earlier process is not used here until the URL succeeds once
		// over the network in this process.
		if (sLoadedList.contains(request.url()) && hasLocalCache(request.url())) {
			loadCache(request.url());
		} else {
			service.exec(request, this);
		}
	}

	private boolean hasLocalCache(String path) {
		// Keys come from String.hashCode, so two URLs with the same hash share one cache entry.
		String i = String.valueOf(path.hashCode());
		return mCache.constains(i);
	}

	private void loadCache(String path) {
		new IOTask().execute(new TaskParams(IOTask.TYPE_READ, path, null));
	}

	private void saveCache(String path, MApiResponse response) {
		new IOTask().execute(new TaskParams(IOTask.TYPE_WRITE, path, response.rawData()));
	}

	@Override
	public void onRequestStart(MApiRequest request) {
		mCallback.onRequestStart(request);
	}

	@Override
	public void onRequestProgress(MApiRequest request, int arg1, int arg2) {
		mCallback.onRequestProgress(request, arg1, arg2);
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// 保存为缓存
		sLoadedList.add(request.url());
		// The write runs asynchronously; the callback below fires without waiting for it to
		// finish.
		saveCache(request.url(), response);
		mCallback.onRequestFinish(request, response);
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		// The failed response is kept so that a later empty cache read can still report this
		// original failure.
		if (hasLocalCache(request.url())) {
			mFailedResponse = response;
			loadCache(request.url());
		} else {
			mCallback.onRequestFailed(request, response);
		}
	}

	private class IOTask extends AsyncTask<TaskParams, Void, DPObject> {
		public static final int TYPE_READ = 1;
		public static final int TYPE_WRITE = 2;
		private int mType;

		@Override
		protected DPObject doInBackground(TaskParams... params) {
			// The type is saved on the task because onPostExecute needs it and only receives the
			// result.
			mType = params[0].type;
			String i = String.valueOf(params[0].key.hashCode());
			byte[] data = params[0].data;
			DPObject obj = null;
			if (mType == TYPE_READ) {
				try {
					// Any read exception is swallowed and leaves obj null, which onPostExecute
					// treats as a cache miss.
					obj = mCache.get(i);
				} catch (Exception ex) {
				}
			} else if (mType == TYPE_WRITE) {
				// Writes always return null, and onPostExecute ignores results of the write type.
				mCache.put(data, i);
			}
			return obj;
		}

		@Override
		protected void onPostExecute(DPObject result) {
			if (mType == TYPE_READ) {
				if (result == null) {
					// A non-null mFailedResponse means this read was a fallback after a network
					// failure, so that failure is reported.
					if (mFailedResponse != null) {
						mCallback.onRequestFailed(mRequest, mFailedResponse);
					} else {
						// A miss on the load path falls back to the network, with this loader
						// handling the result again.
						mService.exec(mRequest, DPObjectLoader.this);
					}
					return;
				}
				// A cache read is reported as a 200 success, so callers cannot tell it from a
				// network result.
				mCallback.onRequestFinish(mRequest, new BasicMApiResponse(200, result, null, null, null));
			}
		}
	}

	/**
	 * Carries one IOTask job; data is null for reads.
	 */
	private class TaskParams {
		public final int type;
		public final String key;
		public final byte[] data;

		public TaskParams(int type, String key, byte[] data) {
			this.type = type;
			this.key = key;
			this.data = data;
		}
	}
}
