/*
 * Loads network images through one shared HTTP client built once from SharedPreferences values for
 * timeouts and an optional fixed-size thread pool. loadPhoto is a blocking path: it checks the
 * disk cache, decodes any hit, and otherwise downloads, caches and decodes the bytes, turning HTTP
 * failures into error codes. NetworkTask is the callback path: each session's task enqueues a
 * call, times the download, and reports metrics. On success it stores the bytes in the session and
 * hands the task on for decoding; on failure it tries a fallback URL or fails every waiting item.
 * executorCoreSize and monitorThreadNum feed both setup and metric names.
 */
package com.dianping.imagemanager.image.loader;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.imagemanager.base.ImageConfig;
import com.dianping.imagemanager.image.cache.ImageDiskCache;
import com.dianping.imagemanager.image.loader.decode.task.CachedFileDecoder;
import com.dianping.imagemanager.imagedecode.ByteArrayDecoder;
import com.dianping.imagemanager.utils.ImageLogger;
import com.dianping.imagemanager.utils.DiagnoseHelper;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.ThreadHelper;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.urlcompleter.UrlCompleter2;
import com.dianping.starman2.Call2;
import com.dianping.starman2.HttpClient2;
import com.dianping.starman2.Request2;
import com.dianping.starman2.Response2;
import com.dianping.starman2.ResponseCallback;
import com.dianping.starman2.okhttp.OkHttpCallFactory2;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhotoDownloader extends BaseImageLoader {
    public static PhotoDownloader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM initialises InstanceHolder, and so builds the single instance and its HTTP client,
     * only on the first getInstance call.
     */
    private static class InstanceHolder {
        final static PhotoDownloader instance = new PhotoDownloader();
    }

    static {
        PaladinResources.register("4da1026b747c0b785aaaa237fcc889f8");
    }

    /**
     * Shared by loadPhoto and by every NetworkTask; built once in the constructor.
     */
    private HttpClient2 httpClient;
    /**
     * Besides sizing the pool, this value is appended to metric keys, so the reports can be told
     * apart by pool size.
     */
    int executorCoreSize;
    boolean monitorThreadNum;

    public PhotoDownloader() {
        SharedPreferences preferences = ImageConfig.getInstance().getPreferences();
        executorCoreSize = preferences.getInt("altmanExecutorCorePoolSize", 999);
        monitorThreadNum = preferences.getBoolean("monitorAltmanThreadNum", false);
        int conTimeout = preferences.getInt("altmanNetworkConnectTimeout", ImageConfig.getInstance().connectTimeout);
        int readTimeout = preferences.getInt("altmanNetworkReadTimeout", ImageConfig.getInstance().readTimeout);
        HttpClient2.HttpClientBuilder clientBuilder = new HttpClient2.HttpClientBuilder(new OkHttpCallFactory2())
                .setReadTimeout(readTimeout)
                .setConnectTimeout(conTimeout)
                .disableCache();
        // Core and maximum sizes are equal, so the pool stays fixed. The unbounded
        // LinkedBlockingQueue queues extra calls instead of rejecting them, and the 60-second
        // keep-alive has no effect because no thread exceeds the core size.
        if (executorCoreSize != 999) {
            // 999 表示不自定义线程池
            clientBuilder.setExecutorService(new ThreadPoolExecutor(executorCoreSize, executorCoreSize,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadHelper.ThreadFactoryImpl("starman2-require")));
        }
        httpClient = clientBuilder.build();
    }

    @Override
    protected UrlRequest createSession(PhotoSession session) {
        // Each session gets its own NetworkTask bound to it.
        return new NetworkTask(session);
    }

    @Override
    protected ImageResult loadPhoto(NetworkImageRequest request) {
        // 检查缓存
        if (request.isExpiring()) {
            // The disk cache is consulted only for expiring requests. A preview request with no
            // cached file uses the string from BackupUrls as the path instead.
            File cachedFile= ImageDiskCache.getFile(request.getCacheBucket()
                    , request.getHashedKey());
            String cachedPath = null;
            if (cachedFile != null) {
                cachedPath = cachedFile.getPath();
            } else if (request.isPreview()) {
                cachedPath = BackupUrls.getBackupUrl(request.getUrl());
            }
            ImageResult result = null;

            // A null or empty path skips decoding. A failed decode, like a miss, falls through to
            // the download below.
            if (!TextUtils.isEmpty(cachedPath)) {
                result = decodeHelper.decode(new CachedFileDecoder(cachedPath)
                        , request.getPriority()
                        , request.getUrl()
                        , request.getHeight()
                        , request.getWidth()
                        , request.isMemoryCacheAllowed()
                        , request.getCacheBucket());
            }

            if (result != null && result.isSucceed()) {
                result.setRotation(1);
                return processResult(request, result);
            }
        }

        // 磁盘没有的话，从网络下载
        if (!request.isLocal()) {
            // Requests whose isLocal() is false end here with error 10003 and never reach the
            // network.
            return new ImageResult(10003);
        }

        String url = UrlCompleter2.complete(request.getImageUri(), request.getHeight(), request.getWidth());
        // execute() blocks the calling thread. The finally block closes the response whether
        // decoding returns or throws.
        Response2 response2 = httpClient.newCall(new Request2.RequestBuilder().setUrl(url).build()).execute();
        ImageResult result;
        try {
        if (response2.isSuccess()) {// 下载成功
            final byte[] data = response2.getBody().bytes();
            // The raw bytes are saved before decoding, so the cache file is written even if
            // decoding later fails.
            if (request.isExpiring()) {
                // 写入缓存文件
                ImageDiskCache.save(data, request.getCacheBucket(), request.getHashedKey());
            }
            // 解码
            result = decodeHelper.decode(new ByteArrayDecoder(data)
                    , request.getPriority()
                    , request.getUrl()
                    , request.getHeight()
                    , request.getWidth()
                    , request.isMemoryCacheAllowed()
                    , request.getCacheBucket());
            result.setRotation(2);

            if (result != null && result.isSucceed()) {
                result = processResult(request, result);
            }
        } else {// 下载失败
            int errorCode;
            // Non-negative HTTP codes map above 60000, for example 404 becomes 60404. Negative
            // codes map below -60000, for example -1 becomes -60001.
            if (response2.getCode() >= 0) {
                errorCode = 60000 + response2.getCode();
            } else {
                errorCode = response2.getCode() - 60000;
            }
            reportError(errorCode, request.getUrl());
            result = new ImageResult(errorCode);
        }

        } finally {
            response2.close();
        }
        return result;
    }

    class NetworkTask extends UrlRequest implements ResponseCallback {
        Call2 call;
        /**
         * Wall-clock time taken when the task is created; the exec2finish metric measures from
         * here, unlike elapsedTime, which starts in onExecuteStart.
         */
        long startTimeMillis = System.currentTimeMillis();

        protected NetworkTask(PhotoSession session) {
            super(session);
        }

        @Override
        public void startRetry() {
            // call is null until setUrl has run, so setUrl must come before this and before
            // execute().
            call.enqueue(this);
        }

        @Override
        public void execute() {
            // execute() only cancels the current call; it does not start one.
            call.cancel();
        }

        @Override
        public void setUrl(String url) {
            super.setUrl(url);
            // A fresh call is built for every URL change, so a switch to a fallback URL does not
            // reuse the earlier call.
            call = httpClient.newCall(new Request2.RequestBuilder().setUrl(getUrl()).build());

        }

        @Override
        public void onExecuteStart(Call2 call) {
            // Callbacks are ignored unless the session is still waiting on HTTP, for example after
            // it has been cleared or moved on.
            if (params == null || params.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }
            // The start time is stored negated; adding the end time later yields the duration.
            params.elapsedTime = -SystemClock.elapsedRealtime();
        }

        @Override
        public void onResult(Call2 call, Response2 response2) {
            // Same state guard as onExecuteStart, so a late or duplicate response after the state
            // has changed does nothing.
            if (params == null || params.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }

            Iterator<RequestItem<NetworkImageRequest>> iter;
            RequestItem<NetworkImageRequest> item;
            if (response2.isSuccess()) {
                // The check skips timing if onExecuteStart never ran or the duration is already
                // set. Example: a start at 1000 stores -1000, and a result at 1350 gives 350 ms.
                if (params.elapsedTime < 0) {
                    params.elapsedTime += SystemClock.elapsedRealtime();
                }
                byte[] data = response2.getBody().bytes();
                int bodyLength = data.length;

                // Mode 3 sessions skip the aggregate metrics, but the per-referer events below are
                // still sent.
                if (params.getMode() != 3) {
                    reportEvent("_pic_" + call.getRequest().getUrl(), 200, 0, bodyLength, (int) params.elapsedTime);
                    // report download events
                    if (monitorThreadNum) {
                        reportEvent("pic.down.starman2." + executorCoreSize, 200, 0, bodyLength, (int) params.elapsedTime);
                    } else {
                        reportEvent("pic.down.starman2", 200, 0, bodyLength, (int) params.elapsedTime);
                    }

                    // The code buckets the duration in 10-second steps using integer division.
                    // Example: 45000 ms gives 45000/10000 = 4, times 10 = 40, so the code is
                    // 10040; the failure branch sends -10040.
                    if (params.elapsedTime > 30000) {
                        MonitorUtils.monitorWithExtra("downloadphotounusual"
                                , 10000 + (int) (params.elapsedTime / 10000 * 10)
                                , 0, bodyLength, (int) params.elapsedTime, call.getRequest().getUrl());
                        DiagnoseHelper.acquireDiagnose();
                    }
                    reportEvent("starman2.exec2finish." + executorCoreSize, 200, 0, bodyLength, (int) (System.currentTimeMillis() - startTimeMillis));
                }
                iter = params.getItemIterator();
                while (iter.hasNext()) {
                    item = iter.next();
                    if (!TextUtils.isEmpty(item.request.getReferer())) {
                        reportEvent("pic.down." + item.request.getReferer(), 200, 0, bodyLength, (int) params.elapsedTime);
                    }
                }

                // When fallbackUsed is set, the success is logged with the URL actually used and
                // reported against the session's original request URL.
                if (fallbackUsed) {
                    String url = call.getRequest().getUrl();
                    ImageLogger.logInfo(PhotoDownloader.class, "require backupUrl successfully, backup=" + url);
                    MonitorUtils.monitorWithExtra("urlcompletionerror", 200, 0, bodyLength, (int) params.elapsedTime, params.getRequestUrl());
                }

                params.data = data;
                // The state leaves HTTP_REQUIRING before dispatch, so any later callback for this
                // session is dropped by the guard.
                params.setState(SessionState.DECODING);
                dispatchRequest(this);
            } else if (!response2.isErrorCode()) {
                // 失败自动切换url
                boolean result = tryFallbackUrl();
                // When tryFallbackUrl returns true, the method returns without timing, reporting
                // or failing items, and the session state is unchanged.
                if (result) {
                    return;
                }
                if (params.elapsedTime < 0) {
                    params.elapsedTime += SystemClock.elapsedRealtime();
                }

                int code = response2.getCode();

                if (params.getMode() != 3) {
                    reportEvent("_pic_" + call.getRequest().getUrl(), code, 0, 0, (int) params.elapsedTime);
                    // report download events
                    if (monitorThreadNum) {
                        reportEvent("pic.down.starman2." + executorCoreSize, code, 0, 0, (int) params.elapsedTime);
                    } else {
                        reportEvent("pic.down.starman2", code, 0, 0, (int) params.elapsedTime);
                    }

                    if (params.elapsedTime > 30000) {
                        MonitorUtils.monitorWithExtra("downloadphotounusual", -10000 - (int) (params.elapsedTime / 10000 * 10), 0, 0, (int) params.elapsedTime, call.getRequest().getUrl());
                        DiagnoseHelper.acquireDiagnose();
                    }
                    reportEvent("starman2.exec2finish." + executorCoreSize, code, 0, 0, (int) (System.currentTimeMillis() - startTimeMillis));
                }

                int errorCode;
                if (code >= 0) {
                    errorCode = 60000 + code;
                } else {
                    errorCode = code - 60000;
                }

                reportError(errorCode, call.getRequest().getUrl());

                // One result object is shared by all waiting items, and its cacheTime carries the
                // download duration.
                ImageResult result2 = new ImageResult(errorCode);
                result2.setCacheTime(params.elapsedTime);
                // Iteration and removal happen under the session lock. Each item gets the error
                // result and destroyLoader(4, item), and is then removed through the iterator.
                synchronized (params) {
                    iter = params.getItemIterator();
                    while (iter.hasNext()) {
                        item = iter.next();
                        if (!TextUtils.isEmpty(item.request.getReferer())) {
                            reportEvent("pic.down." + item.request.getReferer(), code, 0, 0, (int) params.elapsedTime);
                        }
                        item.result = result2;

                        destroyLoader(4, item);
                        params.removeItem(iter);
                    }
                }
            }
        }
    }
}
