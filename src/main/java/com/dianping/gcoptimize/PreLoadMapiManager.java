/*
 * Caches preloaded request outcomes in a singleton keyed by version type, path and a normalized
 * URL, and hands them to a Picasso callback. tryPreload reports a hit when a finished record has
 * no callback yet. preloadWithCallback attaches the callback and, if the record has already
 * succeeded or failed, posts delivery to the JS engine thread and drops the record. One lock
 * serializes both entry points, so reading and updating a record's state does not interleave
 * between threads.
 */
package com.dianping.gcoptimize;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dianping.agentsdk.framework.PendingPreloadRequest;
import com.dianping.monitor.UtilTools;
import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.jse.JsEngineManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class PreLoadMapiManager {

    static {
        com.meituan.android.paladin.b.a("00f516ab2c9d9ceebeac8ef1a564b1f8");
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile PreLoadMapiManager instance;
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private Context context;
    /**
     * Maps each buildKey result to its record; entries are removed once an outcome is delivered.
     */
    private ConcurrentHashMap<String, PreLoadRecord> records = new ConcurrentHashMap<>();
    private static AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * Consulted by isIdle, which looks only at whether an entry exists for a version type.
     */
    private ConcurrentHashMap<Integer, AtomicReference<PendingPreloadRequest>> pendingRequests = new ConcurrentHashMap<>();

    private PreLoadMapiManager() {

    }

    public static PreLoadMapiManager getInstance() {
        if (instance == null) {
            synchronized (PreLoadMapiManager.class) {
                if (instance == null) {
                    instance = new PreLoadMapiManager();
                }
            }
        }
        return instance;
    }

    private boolean isIdle(int versionType) {
        if (pendingRequests.get(versionType) == null) {
            return true;
        } else {
            return false;
        }
    }

    private Lock lock = new ReentrantLock();

    /**
     * Returns true only when a record exists, its status is not Default, and no callback is
     * attached yet; that case also sends the hit metric. Any exception yields false.
     */
    @WorkerThread
    public boolean tryPreload(final int versionType, final String path, final String url) {
        lock.lock();
        try {
            String key = buildKey(versionType, path, url);
            // An unknown key reads as Default, so it returns false.
            if (getStatus(key) != PreLoadMapiStatus.Default && getCallback(key) == null) {
                reportMonitor(key, 1);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        finally {
            lock.unlock();
        }
    }

    @WorkerThread
    public void preloadWithCallback(int versionType, String path, String url, final PicassoCallback callback) {
        lock.lock();
        try {
            // Returns without registering the callback when no pending entry exists for this
            // version type.
            if (isIdle(versionType))
                return;
            final String key = buildKey(versionType, path, url);
            // The callback is attached before the status is read, so a record that is still
            // Default keeps it for later delivery.
            addCallback(key, callback);
            PreLoadMapiStatus status = getStatus(key);
            // Concatenation turns a null result into the text "null" instead of throwing.
            final String result = "" + getResult(key);
            if (status == PreLoadMapiStatus.Success)
            {
                // Delivery runs on the JS engine thread's looper, not on the calling worker
                // thread.
                new android.os.Handler(JsEngineManager.getInstance(context).getMainEngine().getJsThread().getLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(key, callback, result);
                    }
                });
                // Removal happens under the lock before the posted task runs; the later remove
                // inside onSuccess finds nothing left for this key.
                records.remove(key);
            } else if (status == PreLoadMapiStatus.Fail) {
                new android.os.Handler(JsEngineManager.getInstance(context).getMainEngine().getJsThread().getLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onFail(key, callback, result);
                    }
                });
                records.remove(key);
            }
        } catch (Exception e) {
            // Any exception, including one from reaching the JS engine, fails the callback with an
            // empty JSON object.
            if (callback != null) {
                callback.onFail(new JSONObject());
            }
        } finally {
            lock.unlock();
        }

    }

    private String buildKey(int versionType, String path, String url) {
        return versionType + "_____" + path + "_____" + normalizeUrl(url);
    }

    /**
     * http协议的url与https协议的url使用同一缓存
     * key只保留排序后的参数名, 不区分参数值
     */
    private String normalizeUrl(String url) {
        // A null or empty url yields an empty string.
        String key = "";
        if (!TextUtils.isEmpty(url)) {
            url = url.startsWith("http://") ? url.replaceFirst("http://", "https://") : url;
            Uri uri = Uri.parse(url);
            StringBuilder builder = new StringBuilder();
            try {
                Set<String> paramNames = uri.getQueryParameterNames();
                if (paramNames != null && paramNames.size() > 0) {
                    String[] paramNameArray = new String[paramNames.size()];
                    paramNames.toArray(paramNameArray);
                    Arrays.sort(paramNameArray);
                    for (String str : paramNameArray) {
                        builder.append("@");
                        builder.append(str);
                    }
                }
            } catch (Exception e) {

            }
            key = uri.getScheme() + "://" + uri.getAuthority() +uri.getPath() + builder.toString();
        }
        return key;
    }

    /**
     * A second caller for the same key replaces the earlier callback. A new record starts as
     * Default with an empty result.
     */
    private void addCallback(String key, PicassoCallback callback) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PreLoadRecord record = records.get(key);
        if (record != null) {
            record.setCallback(callback);
        } else {
            PreLoadRecord record1 = new PreLoadRecord(callback);
            records.put(key, record1);
        }
    }

    private PreLoadMapiStatus getStatus(String key) {
        if (TextUtils.isEmpty(key)) {
            return PreLoadMapiStatus.Default;
        }
        PreLoadRecord record = records.get(key);
        return record == null ? PreLoadMapiStatus.Default : record.getStatus();
    }

    private PicassoCallback getCallback(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        PreLoadRecord record = records.get(key);
        return record == null ? null : record.getCallback();
    }

    private String getResult(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        PreLoadRecord record = records.get(key);
        return record == null ? "" : record.getResult();
    }


    /**
     * A result that is not valid JSON, such as "null", falls back to an empty object. A null
     * callback or empty key returns early and leaves the record in place.
     */
    private void onSuccess(final String key, final PicassoCallback callback, String result) {
        if (callback == null || TextUtils.isEmpty(key)) {
            return;
        } else {
            JSONObject resultJson = null;
            try {
                resultJson = new JSONObject(result);
            } catch (Exception ex) {
                resultJson = new JSONObject();
            }
            callback.onComplete(resultJson);
            records.remove(key);
        }
    }

    /**
     * The raw result text is passed as errMsg inside a new object, not parsed.
     */
    private void onFail(final String key, final PicassoCallback callback, String result) {
        if (callback == null || TextUtils.isEmpty(key)) {
            return;
        } else {
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("errMsg", result);
            } catch (Exception ex) {

            }
            callback.onFail(resultJson);
            records.remove(key);
        }
    }

    /**
     * @param key buildKey拼接的key
     * @param type 0：预请求；1：命中
     */
    private void reportMonitor(String key, int type) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Keys that do not split into exactly three parts are not reported.
        String[] keyArray = key.split("_____");
        if (keyArray == null || keyArray.length != 3) {
            return;
        }
        String bundleId = keyArray[1];
        String url = keyArray[2];
        MetricMonitorService metricBuilder = new MetricMonitorService(10, context);
        metricBuilder.addTags("platform", "android");
        metricBuilder.addTags("osVersion", UtilTools.getSystemVersion());
        metricBuilder.addTags("appVersion", UtilTools.getVersionCode(context) + "");
        metricBuilder.addTags("moduleName", bundleId);
        metricBuilder.addTags("preloadurl", url);

        // Type 0 counts a send and type 1 a hit. Any other type sends the tags with no value
        // added.
        if (type == 0) {
            metricBuilder.addValues("preloadmapi_send", Collections.singletonList((float) 1));
        } else if (type == 1) {
            metricBuilder.addValues("preloadmapi_hit", Collections.singletonList((float) 1));
        }

        metricBuilder.send();
    }


}
