/*
 * Loads a request's DPObject from a disk cache or the network and reports through the caller's
 * handle. A URL fetched successfully in this process is recorded in a static list. Later loads of
 * that URL read the cache first if an entry exists, keyed by the URL's hashCode. A network success
 * writes the raw response to the cache. A network failure falls back to the cache and reports the
 * failure only if the read yields nothing. Cache reads and writes run on AsyncTask.
 */
package com.dianping.utils;

import android.os.AsyncTask;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个通用型数据加载器，优先使用本进程内已缓存过的数据，网络请求失败时使用本地缓存展示页面数据
 * 
 */
public class DPObjectLoader implements FullRequestHandle<MApiRequest, MApiResponse> {
    private DPObjectCacheUtils mCache;
    /**
     * These fields hold the latest load's state, so a second load on the same loader overwrites
     * the first one's callback and request.
     */
    private FullRequestHandle<MApiRequest, MApiResponse> mCallback;
    private MApiRequest mRequest;
    private MApiService mService;
    /**
     * Non-null only while a cache read follows a network failure; then an empty read reports this
     * response instead of retrying the network.
     */
    private MApiResponse mFailedResponse;

    // 在本次的进程里，请求并缓存过的DPObject列表
    private static List<String> sLoadedList = new ArrayList<String>();

    /**
     * 构造器
     */
    public DPObjectLoader() {
        mCache = DPObjectCacheUtils.getInstance(DPApplication.instance());
    }

    /**
     * 发送网络请求的接口，优先加载缓存中的数据
     * 
     * @param service
     * @param request
     * @param callback
     */
    public void load(MApiService service, MApiRequest request, FullRequestHandle<MApiRequest, MApiResponse> callback) {
        // A null argument is only logged, and the callback is never called.
        if (service == null || request == null || callback == null) {
            DSLog.e("DPObjectLoader的load方法参数不能为空");
            return;
        }
        // 判断之前是否网络加载过并缓存过这个页面了
        mCallback = callback;
        mRequest = request;
        mService = service;
        // Cleared so that a failure left by an earlier load cannot turn this load's empty cache
        // read into a failure report.
        mFailedResponse = null;
        // Both checks must pass; the list starts empty each process, so a URL's first load in a
        // process always goes to the network.
        if (sLoadedList.contains(request.url()) && hasLocalCache(request.url())) {
            loadCache(request.url());
        } else {
            service.exec(request, this);
        }
    }

    private boolean hasLocalCache(String url) {
        // The key is the hash as a decimal string, so a hash of 42 becomes "42"; URLs with equal
        // hashes share one entry.
        String key = url.hashCode() + "";
        return mCache.constains(key);
    }

    private void loadCache(String url) {
        new IOTask().execute(new TaskParams(IOTask.TYPE_READ, url, null));
    }

    private void saveCache(String url, MApiResponse response) {
        new IOTask().execute(new TaskParams(IOTask.TYPE_WRITE, url, response.rawData()));
    }

    @Override
    public void onRequestStart(MApiRequest req) {
        mCallback.onRequestStart(req);
    }

    @Override
    public void onRequestProgress(MApiRequest req, int count, int total) {
        mCallback.onRequestProgress(req, count, total);
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
        // 缓存本页数据
        sLoadedList.add(req.url());
        // The callback is told of success at once, without waiting for the background write. The
        // URL is added on every success, so the list can hold duplicates.
        saveCache(req.url(), resp);
        mCallback.onRequestFinish(req, resp);
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
        // 本地已经存储了缓存，加载缓存的数据
        if (hasLocalCache(req.url())) { // 处理离线状态下数据
            // Kept so that if the cache read finds nothing, this response is reported instead of
            // retrying.
            mFailedResponse = resp;
            loadCache(req.url());
        }
        // 本地没有存储缓存，再通知请求失败
        else {
            mCallback.onRequestFailed(req, resp);
        }
    }

    /**
     * One instance per read or write; mType is set in the background step and read again in
     * onPostExecute on the main thread.
     */
    private class IOTask extends AsyncTask<DPObjectLoader.TaskParams, Void, DPObject> {
        public static final int TYPE_READ = 1;
        public static final int TYPE_WRITE = 2;

        private int mType;

        @Override
        protected DPObject doInBackground(DPObjectLoader.TaskParams... params) {
            DPObject result = null;

            mType = params[0].type;
            // Same key derivation as hasLocalCache, so reads, writes and existence checks agree.
            String key = params[0].key.hashCode() + "";
            byte[] objData = params[0].data;
            if (mType == TYPE_READ) {
                try {
                    // A failed read is swallowed and treated like a miss.
                    result = mCache.get(key);
                } catch (Exception e) {
                    // 读取缓存失败时返回null
                }
            } else if (mType == TYPE_WRITE) {
                // 写缓存
                mCache.put(objData, key);
            }

            return result;
        }

        @Override
        protected void onPostExecute(DPObject result) {
            // Writes have no follow-up step.
            if (mType == TYPE_READ) {
                if (result == null) {
                    if (mFailedResponse != null) {
                        mCallback.onRequestFailed(mRequest, mFailedResponse);
                    } else {
                        // A cache hit in load that read nothing falls back to the network, whose
                        // outcome then flows through the usual callbacks.
                        mService.exec(mRequest, DPObjectLoader.this);
                    }
                    return;
                }
                // A cache read is reported as status 200.
                mCallback.onRequestFinish(mRequest, new BasicMApiResponse(200, result, null, null, null));
            }
        }
    }

    /**
     * key holds the URL, hashed by IOTask; data is null for reads.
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
