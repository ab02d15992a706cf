/*
 * Loads network images through one starman2 HttpClient per loader, either blocking in syncRequire
 * or asynchronously through a Starman2Fetcher made for each NetworkSession. The constructor reads
 * the pool size, a metric flag and both timeouts from global shared preferences before building
 * that client. The blocking path tries the disk cache, and for Picasso requests the JS resource
 * cache, before downloading; it then caches and decodes the bytes. A fetcher creates its HttpCall
 * in setRequireUrl, so that must run before execNetworkFetch or abortNetworkFetch. Its callbacks
 * act only while the session is HTTP_REQUIRING, then pass the bytes to a decode task or fail every
 * waiting entry.
 */
package com.dianping.imagemanager.image.loader;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.DiskCacheHelper;
import com.dianping.imagemanager.image.loader.decode.DecodeHelper;
import com.dianping.imagemanager.image.loader.decode.task.LoaderFileDecodeTask;
import com.dianping.imagemanager.imagedecode.ByteArrayDecodeTask;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.DiagnoseHelper;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.ThreadHelper;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.urlcompleter.UrlCompletionHelper;
import com.dianping.starman2.HttpCall;
import com.dianping.starman2.HttpCallback;
import com.dianping.starman2.HttpClient;
import com.dianping.starman2.HttpRequest;
import com.dianping.starman2.Result;
import com.dianping.starman2.okhttp.OkClient;
import com.meituan.android.paladin.b;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Starman2NetworkImageLoader extends NetworkImageLoader {

    /**
     * Dispatcher pool size from preferences. It is always appended to the exec2finish metric key,
     * so the default 999 also appears there.
     */
    int threadNum;
    /**
     * When true, download metrics go to "pic.down.starman2." plus threadNum instead of the plain
     * key.
     */
    boolean monitorThreadNum;

    private HttpClient httpClient;

    static {
        b.a("4da1026b747c0b785aaaa237fcc889f8");
    }

    /**
     * The holder class is loaded on the first call, so the JVM's class initialisation builds
     * INSTANCE once, lazily and thread-safely. The constructor is still public, so further
     * instances with their own clients can be made.
     */
    public static Starman2NetworkImageLoader getInstance() {
        return InstanceClass.INSTANCE;
    }

    private static class InstanceClass {

        final static Starman2NetworkImageLoader INSTANCE = new Starman2NetworkImageLoader();
    }

    public Starman2NetworkImageLoader() {
        SharedPreferences spf = DPImageEnvironment.getInstance().getGlobalSharedPreferences();
        threadNum = spf.getInt("altmanExecutorCorePoolSize", 999);
        monitorThreadNum = spf.getBoolean("monitorAltmanThreadNum", false);
        // Both timeouts fall back to the environment's defaults when the preferences lack the
        // keys.
        int timeout = spf.getInt("altmanNetworkConnectTimeout", DPImageEnvironment.getInstance().networkConnectTimeout);
        int readTimeout = spf.getInt("altmanNetworkReadTimeout", DPImageEnvironment.getInstance().networkReadTimeout);


        HttpClient.Builder newBuiler = new HttpClient.Builder(new OkClient())
                .readTimeout(readTimeout)
                .connectTimeout(timeout)
                .disableCache();

        // 999 keeps the client's default dispatcher
        if (threadNum != 999) {
            // Core equals max, so at most threadNum threads run; the unbounded queue makes extra
            // calls wait instead of adding threads, and the 60 s keep-alive does not retire core
            // threads unless core timeout is enabled.
            newBuiler.dispatcherExecutor(new ThreadPoolExecutor(threadNum, threadNum, 60,
                    TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadHelper.ThreadFactoryImpl("starman2-require")));
        }
        // This single client serves syncRequire and every fetcher.
        httpClient = newBuiler.build();
    }

    @Override
    protected NetworkFetcher initNextFetcher(NetworkSession session) {
        return new Starman2Fetcher(session);
    }

    @Override
    protected DownloadContent syncRequire(NetworkImageRequest request) {
        if (request.isDiskCacheEnabled()) {
            File file2 = DiskCacheHelper.get(request.getCacheBucket(), request.getDiskCacheKey());
            DownloadContent loadedImage = null;
            String decodePath = null;
            if (file2 != null) {
                decodePath = file2.getPath();
            } else if (request.isPicasso()) {
                decodePath = jsResourceCache.getFilePath(request.url());
            }
            if (!TextUtils.isEmpty(decodePath)) {
                // A cached file that fails to decode is not returned; the method falls through to
                // the network path below.
                loadedImage = DecodeHelper.parseDownloadContent(new LoaderFileDecodeTask(decodePath), request.getContentType(),
                        request.url(), request.getWidth(), request.getHeight(), request.isARGB8888(), request.getCacheBucket());
            }
            if (loadedImage != null && loadedImage.isSucceed()) {
                // Source 1 marks a cache hit; network results get 2.
                loadedImage.setContentSource(1);
                return prepareFinalResult(request, loadedImage);
            }
        }
        if (!request.isNetworkEnabled()) {
            // Returned only after the cache path has missed or is disabled.
            return new DownloadContent(10003);
        }
        String imageUri1;
        // Width and height are passed so the completed URL can request a fitting size.
        imageUri1 = UrlCompletionHelper.completeUrl(request.imageUri(), request.getWidth(), request.getHeight());

        // execute blocks the calling thread; the finally below closes the result on both branches,
        // including when decoding throws.
        Result result = httpClient.newCall(new HttpRequest.Builder().url(imageUri1).build()).execute();
        DownloadContent downloadContent;
        try {
        if (result.isSuccess()) {
            byte[] bytes = result.body().bytes();
            if (request.isDiskCacheEnabled()) {
                // Raw bytes are cached before decoding, so they stay cached even if decoding
                // fails.
                DiskCacheHelper.put(bytes, request.getCacheBucket(), request.getDiskCacheKey());
            }
            DownloadContent decoded = DecodeHelper.parseDownloadContent(new ByteArrayDecodeTask(bytes),
                    request.getContentType(), request.url(), request.getWidth(), request.getHeight(),
                    request.isARGB8888(), request.getCacheBucket());
            if (decoded != null) {
                decoded.setContentSource(2);
            }
            // Only a successful decode goes through prepareFinalResult; a null or failed decode is
            // returned unchanged.
            downloadContent = decoded != null && decoded.isSucceed() ? prepareFinalResult(request, decoded) : decoded;
        } else {
            // Non-negative codes move up by 60000 and negative ones down, keeping the sign: 404
            // becomes 60404, -1 becomes -60001.
            int errorCode = result.code() >= 0 ? result.code() + 60000 : result.code() - 60000;
            errorMonitor(errorCode, request.url());
            downloadContent = new DownloadContent(errorCode);
        }
        } finally {
            result.close();
        }
        return downloadContent;
    }

    class Starman2Fetcher extends NetworkFetcher implements HttpCallback {

        HttpCall httpCall;
        /**
         * Set when the fetcher is built; the exec2finish metrics measure from here to the
         * response, queueing time included.
         */
        long createTime = System.currentTimeMillis();

        protected Starman2Fetcher(NetworkSession session) {
            super(session);
        }

        @Override
        public void execNetworkFetch() {
            httpCall.enqueue(this);
        }

        @Override
        public void abortNetworkFetch() {
            httpCall.cancel();
        }

        @Override
        public void setRequireUrl(String url) {
            super.setRequireUrl(url);
            // Each new URL, such as a backup tried after a failure, replaces httpCall with a fresh
            // call for that URL.
            httpCall = httpClient.newCall(new HttpRequest.Builder().url(getRequireUrl())
                    .build());
        }

        @Override
        public void onExecuteStart(HttpCall call) {
            if (session == null || session.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }

            // Holds the negated start time; adding elapsedRealtime at the end yields the duration.
            // A start at 5000 gives -5000, and a finish at 7300 gives 2300 ms.
            session.downloadTimeCost = -SystemClock.elapsedRealtime();
        }

        @Override
        public void onResponse(HttpCall call, Result result) {
            // Callbacks for a session that has left HTTP_REQUIRING, for example after decoding
            // began, are dropped.
            if (session == null || session.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }

            if (result.isSuccess()) {
                // The sign check adds the end time only while the value still holds a negated
                // start.
                if (session.downloadTimeCost < 0) {
                    session.downloadTimeCost += SystemClock.elapsedRealtime();
                }
                byte[] bytes = result.body().bytes();
                int originSize = bytes.length;
                // Sessions with content type 3 skip the URL, downloader and timing metrics but
                // still get module metrics.
                if (session.getContentType() != 3) {
                    ImageLoader.monitor("_pic_" + call.request().getUrl(), 200, 0, originSize, (int) session.downloadTimeCost);
                    if (monitorThreadNum) {
                        ImageLoader.monitor("pic.down.starman2." + threadNum, 200, 0, originSize, (int) session.downloadTimeCost);
                    } else {
                        ImageLoader.monitor("pic.down.starman2", 200, 0, originSize, (int) session.downloadTimeCost);
                    }
                    if (session.downloadTimeCost > 30000) {
                        // Slow downloads get a code bucketed by tens of seconds: 45000 ms gives
                        // 45000 / 10000 = 4, times 10 is 40, so 10040; the failure branch uses
                        // -10040.
                        MonitorUtils.monitorWithExtra("downloadphotounusual", 10000 + (int) (session.downloadTimeCost / 10000) * 10, 0, originSize, (int) session.downloadTimeCost, call.request().getUrl());
                        DiagnoseHelper.acquireDiagnose();
                    }
                    ImageLoader.monitor("starman2.exec2finish." + threadNum, 200, 0, originSize, (int) (System.currentTimeMillis() - createTime));
                }

                // Entries are only read here, not removed, so they stay in the session for
                // PostRequireImageTask.
                Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator();
                while (iterator.hasNext()) {
                    SessionEntry<NetworkImageRequest> entry = iterator.next();
                    if (!TextUtils.isEmpty(entry.request.getImageModule())) {
                        ImageLoader.monitor("pic.down." + entry.request.getImageModule(), 200, 0, originSize, (int) session.downloadTimeCost);
                    }
                }
                if (isBackupUrl) {
                    String url = call.request().getUrl();
                    CodeLogUtils.i(Starman2NetworkImageLoader.class, "require backupUrl successfully, backup=" + url);
                    // Reported with the session's original URL, since the successful call used a
                    // backup.
                    MonitorUtils.monitorWithExtra("urlcompletionerror", 200, 0, originSize, (int) session.downloadTimeCost, session.getOriginUrl());
                }
                session.downloadResult = bytes;
                // The state leaves HTTP_REQUIRING before the decode task is submitted, so a later
                // callback for this session returns early.
                session.setState(SessionState.DECODING);
                submitTask(new PostRequireImageTask(session));
            } else if (!result.canIgnore()) {
                // When another URL remains, this failure is not reported; the next call's
                // onExecuteStart sets a fresh start time.
                if (attemptNextUrlIfExist()){
                    return;
                }
                if (session.downloadTimeCost < 0) {
                    session.downloadTimeCost += SystemClock.elapsedRealtime();
                }
                int errorCode = result.code();
                if (session.getContentType() != 3) {
                    ImageLoader.monitor("_pic_" + call.request().getUrl(), errorCode, 0, 0, (int) session.downloadTimeCost);
                    if (monitorThreadNum) {
                        ImageLoader.monitor("pic.down.starman2." + threadNum, errorCode, 0, 0, (int) session.downloadTimeCost);
                    } else {
                        ImageLoader.monitor("pic.down.starman2", errorCode, 0, 0, (int) session.downloadTimeCost);
                    }
                    if (session.downloadTimeCost > 30000) {
                        MonitorUtils.monitorWithExtra("downloadphotounusual", -10000 - (int) (session.downloadTimeCost / 10000) * 10, 0, 0, (int) session.downloadTimeCost, call.request().getUrl());
                        DiagnoseHelper.acquireDiagnose();
                    }
                    ImageLoader.monitor("starman2.exec2finish." + threadNum, errorCode, 0, 0, (int) (System.currentTimeMillis() - createTime));
                }

                // Same sign-preserving 60000 shift as in syncRequire.
                int httpCode = errorCode >= 0 ? errorCode + 60000 : errorCode - 60000;
                ImageLoader.errorMonitor(httpCode, call.request().getUrl());
                DownloadContent downloadImage = new DownloadContent(httpCode);
                downloadImage.setDownloadTimeCost(session.downloadTimeCost);
                // The session lock is held while it is drained. Each entry gets the same
                // DownloadContent instance, is notified with message 4 and is removed through the
                // iterator, so the loop continues over the rest.
                synchronized (session) {
                    Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator();
                    while (iterator.hasNext()) {
                        SessionEntry<NetworkImageRequest> entry = iterator.next();
                        if (!TextUtils.isEmpty(entry.request.getImageModule())) {
                            ImageLoader.monitor("pic.down." + entry.request.getImageModule(), errorCode, 0, 0, (int) session.downloadTimeCost);
                        }
                        entry.downloadContent = downloadImage;
                        notifyMessage(4, entry);
                        session.remove(iterator);
                    }
                }
            }
        }
    }
}
