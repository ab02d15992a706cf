/*
 * Downloads images with the Starman library and hands the saved files to the decoder, as a single
 * shared loader. The constructor runs once: it reads thread count and monitoring flags from
 * preferences and configures Starman. createSession wraps each PhotoSession in a DownloadSession,
 * whose Starman task is built in setUrl and whose listener callbacks move the session on. A
 * successful download stores the file path in the session, switches it to DECODING and dispatches
 * a new DownloadSession. A failed one first tries a fallback URL, then gives every request item
 * the same error result. loadPhoto is a blocking path that tries the disk cache for expiring
 * requests before downloading. Both paths share createDownloadTask and getTempDir.
 */
package com.dianping.imagemanager.image.loader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.imagemanager.base.ImageConfig;
import com.dianping.imagemanager.image.cache.ImageDiskCache;
import com.dianping.imagemanager.image.loader.decode.task.CachedFileDecoder;
import com.dianping.imagemanager.utils.ImageLogger;
import com.dianping.imagemanager.utils.DiagnoseHelper;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.urlcompleter.UrlCompleter2;
import com.dianping.starman.DownloadTask;
import com.dianping.starman.Starman;
import com.dianping.starman.StarmanConfig;
import com.dianping.starman.listener.DownloadListener2;

import java.io.File;
import java.util.Iterator;

class StarmanImageLoader extends BaseImageLoader {

    static {
        com.meituan.android.paladin.b.a("c42b43f35bafa32cca42a75976fcffcb");
    }

    /**
     * The holder class is initialised on the first call, so the loader and its Starman setup are
     * created lazily, and the JVM's class-initialisation rules make that happen once.
     */
    public static StarmanImageLoader getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static final StarmanImageLoader instance = new StarmanImageLoader();
    }

    /**
     * Read once in the constructor, so later changes to these preference keys are not seen by this
     * instance; threadNum also becomes part of several event names.
     */
    int threadNum;
    boolean monitorThreadNum;
    boolean monitorTimeCost;

    private StarmanImageLoader() {
        Starman.init(ImageConfig.getInstance().context);

        SharedPreferences prefs = ImageConfig.getInstance().getPreferences();
        // The defaults are 4 threads, thread-count monitoring off and slow-download monitoring on.
        threadNum = prefs.getInt("starmanThreadNum", 4);
        monitorThreadNum = prefs.getBoolean("monitorStarmanThreadNum", false);
        monitorTimeCost = prefs.getBoolean("monitorStarmanTimeCost", true);

        // used for starman configuration
        StarmanConfig.setThreadPoolSize(threadNum);
        StarmanConfig.setPollInterval(ImageConfig.getInstance().connectTimeout);
        StarmanConfig.setRetryInterval(ImageConfig.getInstance().readTimeout);
        ImageLogger.logInfo(StarmanImageLoader.class, "starman config: threadNum=" + threadNum + ", taskExpireTime=" + ImageConfig.getInstance().taskExpireTime + " networkConnectTimeout=" + ImageConfig.getInstance().connectTimeout + " networkReadTimeout=" + ImageConfig.getInstance().readTimeout);
    }

    @Override
    protected UrlRequest createSession(PhotoSession session) {
        return new DownloadSession(session);
    }

    public class DownloadSession extends UrlRequest implements DownloadListener2 {
        /**
         * Set when the session object is built, so the session created in onSuccess starts a new
         * clock rather than inheriting this one.
         */
        long startTime = System.currentTimeMillis();

        public DownloadSession(PhotoSession params) {
            super(params);
        }

        @Override
        public void execute() {
            downloadTask.detach();
        }

        @Override
        public void startRetry() {
            // The session itself is passed as the DownloadListener2, so the callbacks below
            // receive this task's events.
            downloadTask.submit(this);
        }

        /**
         * Null until setUrl runs, so execute and startRetry must only be called after a URL is
         * set.
         */
        public DownloadTask downloadTask;

        @Override
        public void setUrl(String url) {
            super.setUrl(url);
            // Every setUrl replaces the previous task; isNoCache is passed as forceRestart, which
            // in createDownloadTask only raises the priority.
            downloadTask = StarmanImageLoader.createDownloadTask(url, params.isNoCache());
        }

        @Override
        public void onCancel(DownloadTask task) {
        }

        @Override
        public void onStart(DownloadTask task) {

            if (params!= null && params.getState() == SessionState.HTTP_REQUIRING) {
                // Stores the negated start timestamp; adding the finish timestamp later gives the
                // duration, e.g. start 5000 ms gives -5000, and finish 7300 gives 2300. The later
                // checks for a negative value make that addition happen only once.
                params.elapsedTime = -SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onProgress(DownloadTask task, long current, long total) {
            if (params == null || params.getState() != SessionState.HTTP_REQUIRING || !params.usingBackupUrl) {
                return;
            }
            Bundle bundle = new Bundle();
            // The long byte counts are narrowed to int, so values past Integer.MAX_VALUE wrap.
            bundle.putInt("count", (int) current);
            bundle.putInt("total", (int) total);
            Iterator<RequestItem<NetworkImageRequest>> iter = params.getItemIterator();
            while (iter.hasNext()) {
                RequestItem<NetworkImageRequest> item = iter.next();
                initLoader(2, bundle, item);
            }
        }

        @Override
        public void onSuccess(DownloadTask task) {
            // Callbacks only act while the params is still HTTP_REQUIRING, and are ignored once
            // it has moved to another state.
            if (params == null || params.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }
            if (params.elapsedTime < 0) {
                params.elapsedTime += SystemClock.elapsedRealtime();
            }
            int flow = 0;
            try {
                // Download size in bytes for the report events; any exception while reading the
                // file leaves it at 0.
                flow = (int) new File(task.getFilePath()).length();
            } catch (Exception e) {
            }

            // 201 marks a result served from Starman's cache and 202 a fresh download; the same
            // code is used in every report below.
            int action = task.isCached() ? 201 : 202;
            if (params.getMode() != 3) {
                AbstractImageLoader.reportEvent("_pic_" + task.getUrl(), action, 0, flow, (int) params.elapsedTime);
                if (monitorThreadNum) {
                    AbstractImageLoader.reportEvent("pic.down.starman." + threadNum, action, 0, flow, (int) params.elapsedTime);
                } else {
                    AbstractImageLoader.reportEvent("pic.down.starman", action, 0, flow, (int) params.elapsedTime);
                }
                if (monitorTimeCost && params.elapsedTime > 30000) {
                    // The extra code buckets the duration in 10-second steps with integer
                    // division: 45000 ms gives 45000/10000=4, times 10 is 40, plus 10000 is 10040.
                    // Because this branch needs more than 30000 ms, the smallest value is 10030.
                    MonitorUtils.monitorWithExtra("downloadphotounusual", (int) (params.elapsedTime / 10000 * 10) + 10000, 0, flow, (int) params.elapsedTime, task.getUrl());
                    DiagnoseHelper.acquireDiagnose();
                }
                // Measures from session construction to completion, not from onStart, so time
                // spent queued is included.
                AbstractImageLoader.reportEvent("starman.exec2finish." + threadNum, action, 0, flow, (int) (System.currentTimeMillis() - startTime));
            }

            Iterator<RequestItem<NetworkImageRequest>> iter = params.getItemIterator();
            while (iter.hasNext()) {
                RequestItem item = iter.next();
                // Each item with a non-empty referer gets its own event named after that referer.
                if (!TextUtils.isEmpty(((NetworkImageRequest) item.request).getReferer())) {
                    AbstractImageLoader.reportEvent("pic.down." + ((NetworkImageRequest) item.request).getReferer(), action, 0, flow, (int) params.elapsedTime);
                }
            }

            if (this.fallbackUsed) {
                // 使用backup地址成功获取到了结果
                String backup = task.getUrl();
                ImageLogger.logInfo(StarmanImageLoader.class, ("require backupUrl successfully, backup=" + backup));
                // The log shows the backup URL that worked, while the monitor event carries the
                // originally requested URL.
                MonitorUtils.monitorWithExtra("urlcompletionerror", action, 0, flow, (int) params.elapsedTime, params.getRequestUrl());
            }

            params.data = task.getFilePath();
            // Moving the state to DECODING before dispatching makes the state checks in this
            // params's later callbacks return early. The new DownloadSession carries the file
            // path in params.data.
            params.setState(SessionState.DECODING);
            dispatchRequest(new DownloadSession(params));
        }

        @Override
        public void onFailure(DownloadTask task) {
            if (params == null || params.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }
            // When a fallback URL is started the session stays in HTTP_REQUIRING, and no timing,
            // events or error results are produced for this attempt.
            if (tryFallbackUrl()) {
                return;
            }
            if (params.elapsedTime < 0) {
                params.elapsedTime += SystemClock.elapsedRealtime();
            }
            // Unlike onSuccess, the result code reported here comes straight from the download
            // task.
            int action = task.getResultCode();

            if (params.getMode() != 3) {
                AbstractImageLoader.reportEvent("_pic_" + task.getUrl(), action, 0, 0, (int) params.elapsedTime);
                if (monitorThreadNum) {
                    AbstractImageLoader.reportEvent("pic.down.starman." + threadNum, action, 0, 0, (int) params.elapsedTime);
                } else {
                    AbstractImageLoader.reportEvent("pic.down.starman", action, 0, 0, (int) params.elapsedTime);
                }
                if (monitorTimeCost && params.elapsedTime > 30000) {
                    // Mirrors the success bucket with a negative sign: 45000 ms gives -10000 - 40
                    // = -10040.
                    MonitorUtils.monitorWithExtra("downloadphotounusual", -10000 - (int) (params.elapsedTime / 10000 * 10), 0, 0, (int) params.elapsedTime, task.getUrl());
                    DiagnoseHelper.acquireDiagnose();
                }

                AbstractImageLoader.reportEvent("starman.exec2finish." + threadNum, action, 0, 0, (int) (System.currentTimeMillis() - startTime));
            }
            // map the download result code to an error code
            int error;
            // Keeps the sign of the task code, so 404 becomes 40404 and -3 becomes -40003, and
            // negative codes stay apart from HTTP ones.
            if (action >= 0) {
                error = 40000 + action;
            } else {
                error = action - 40000;
            }
            AbstractImageLoader.reportError(error, task.getUrl());

            // One result object is shared by all items, and its cache time carries the elapsed
            // download time.
            ImageResult result = new ImageResult(error);
            result.setCacheTime(params.elapsedTime);

            // Holds the params lock while every request item receives the same error result and
            // is removed through the iterator being walked.
            synchronized (params) {
                Iterator<RequestItem<NetworkImageRequest>> iter = params.getItemIterator();
                while (iter.hasNext()) {
                    RequestItem item = iter.next();
                    if (!TextUtils.isEmpty(((NetworkImageRequest) item.request).getReferer())) {
                        AbstractImageLoader.reportEvent("pic.down." + ((NetworkImageRequest) item.request).getReferer(), action, 0, 0, (int) params.elapsedTime);
                    }
                    item.result = result;
                    destroyLoader(4, item);
                    params.removeItem(iter);
                }
            }
        }
    }

    /**
     * 从网络中请求目标pic
     *
     * @param request 存在{@link NetworkImageRequest}中的请求参数
     * @return 下载并解析过的图片结果
     */
    @Override
    protected ImageResult loadPhoto(NetworkImageRequest request) {
        // 刷新缓存下载图片
        if (request.isExpiring()) {
            // Expiring requests first try to decode what is already on disk and go to the network
            // only if that fails.
            File cacheFile = ImageDiskCache.getFile(request.getCacheBucket(), request.getHashedKey());
            String path = null;
            if (cacheFile != null) {
                path = cacheFile.getPath();
            } else if (request.isPreview()){
                // 使用上一次缓存的预览地址
                path = BackupUrls.getBackupUrl(request.getUrl());
            }
            if (!TextUtils.isEmpty(path)) {
                ImageResult result = decodeHelper.decode(new CachedFileDecoder(path),
                        request.getPriority(), request.getUrl(), request.getHeight(), request.getWidth(),
                        request.isMemoryCacheAllowed(), request.getCacheBucket());
                // A failed or null decode falls through to the download below instead of returning
                // an error.
                if (result != null && result.isSucceed()) {
                    result.setRotation(1);
                    return processResult(request, result);
                }
            }
        }
        if (!request.isLocal()) {
            return new ImageResult(10003);
        }
        ImageUri orgUrl = request.getImageUri();
        // The URL is completed with the requested height and width before download, so different
        // sizes produce different download URLs.
        String url = UrlCompleter2.complete(orgUrl, request.getHeight(), request.getWidth());
        DownloadTask downloadTask = createDownloadTask(url, request.isForceRefresh());
        downloadTask.execute();
        // The path and result code are read right after execute() returns, so this method uses
        // execute() as a blocking download.
        String path = downloadTask.getFilePath();
        ImageResult result;
        // Integer division accepts any 2xx code: 206/100 is 2 and passes, 304/100 is 3 and fails.
        if (downloadTask.getResultCode() / 100 == 2 && !TextUtils.isEmpty(path)) {
            String originalPath = path;
            if (request.isExpiring()) {
                // For expiring requests the file to decode comes from
                // ImageDiskCache.buildCachePath with the bucket and hashed key, not from the temp
                // download path.
                originalPath = ImageDiskCache.buildCachePath(originalPath, request.getCacheBucket(), request.getHashedKey());
            }
            result = decodeHelper.decode(new CachedFileDecoder(originalPath),
                    request.getPriority(), request.getUrl(), request.getHeight(), request.getWidth(),
                    request.isMemoryCacheAllowed(), request.getCacheBucket());
            result.setRotation(2);
        } else {
            int code;
            // Same sign-preserving mapping as onFailure, e.g. 500 becomes 40500.
            if (downloadTask.getResultCode() >= 0) {
                code = downloadTask.getResultCode() + 40000;
            } else {
                code = downloadTask.getResultCode() - 40000;
            }
            reportError(code, request.getUrl());
            result = new ImageResult(code);
        }
        // processResult runs only for successful results; error results are returned as built.
        if (result != null && result.isSucceed()) {
            result = processResult(request, result);
        }
        return result;
    }

    /**
     * The forceRestart argument only changes the priority; the builder's own force-restart flag is
     * false in every case. Files go to the directory chosen by getTempDir.
     */
    static DownloadTask createDownloadTask(String url, boolean forceRestart) {
        DownloadTask.DownloadBuilder builder = new DownloadTask.DownloadBuilder(url, getTempDir().getPath())
                .setUseCache(false)
                .setType(DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM)
                .setTimeout(100)
                .setSilent(true)
                .setBreakPoint(false)
                .setBackground(ImageConfig.getInstance().backgroundEnabled)
                .setForceRestart(false);
        // A total size is set only when taskExpireTime is positive; zero or a negative value
        // leaves the builder default.
        if (ImageConfig.getInstance().taskExpireTime > 0) {
            builder.setTotalSize((long) ImageConfig.getInstance().taskExpireTime);
        }
        if (forceRestart) {
            builder.setPriority(3);
        }
        return builder.build();
    }

    /**
     * Resolved lazily by getTempDir and then reused for later calls.
     */
    static File externalTempDir;
    static File internalTempDir;

    static File getTempDir() {
        // The external cache is used only when both flags are on; otherwise, or if it cannot be
        // resolved, the internal cache directory is used.
        if (ImageConfig.getInstance().externalCacheEnabled && ImageConfig.getInstance().starmanTempEnabled) {
            if (externalTempDir == null) {
                File file = null;
                try {
                    file = ImageConfig.getInstance().context.getExternalCacheDir();
                } catch (Exception e) {
                    ImageLogger.logInfo(StarmanImageLoader.class, "getExternalCacheDir error!");
                }
                if (file != null) {
                    externalTempDir = new File(file, "starmanTemp/");
                    if (!externalTempDir.exists()) {
                        externalTempDir.mkdirs();
                    }
                }
            }
            // externalTempDir stays null when getExternalCacheDir gave nothing, so each later call
            // tries the lookup again.
            if (externalTempDir != null) {
                return externalTempDir;
            }
        }
        if (internalTempDir == null) {
            // Placed under the app's internal cache directory in a starmanTemp subfolder and
            // created if absent.
            internalTempDir = new File(ImageConfig.getInstance().context.getCacheDir(), "starmanTemp/");
            if (!internalTempDir.exists()) {
                internalTempDir.mkdirs();
            }
        }
        return internalTempDir;
    }
}
