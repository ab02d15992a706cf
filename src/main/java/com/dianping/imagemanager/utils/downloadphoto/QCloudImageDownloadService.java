/*
 * Serves network image requests with the Downloader library and a private on-disk cache folder.
 * startTask moves a session to CACHE_CHECKING and queues RequireImageTask. That task answers from
 * a fresh cached file, or starts a download whose target path is that same cache file.
 * QCloudHandler receives the download callbacks and reports timing and size through monitor; on
 * success it moves the session to DECODING and queues PostRequireImageTask, which decodes the file
 * and delivers it. Each step checks the session state first, so its work is dropped once the state
 * has moved on.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.cache.FileUtils;
import com.dianping.dataservice.impl.BasicResponse;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.util.DateUtil;
import com.tencent.download.Downloader;
import com.tencent.download.core.DownloadResult;

import java.io.File;
import java.util.Iterator;

public class QCloudImageDownloadService extends BaseImageDownloadService {
    private static final String TAG = "QCloudImageDownloadService";

    private Downloader downloader;
    /**
     * Set in additionalInit and read by every task, so additionalInit must run before any session
     * starts.
     */
    private static File CACHE_FOLDER;

    /**
     * The instance is built once, when the holder class is first loaded, and class initialization
     * guarantees that only one is created.
     */
    public static QCloudImageDownloadService getInstance() {
        return QCloudNetworkImageServiceInnerClass.QCLOUD_IMAGE_DOWNLOAD_SERVICE_INSTANCE;
    }

    private QCloudImageDownloadService() {
        super(4, 4);
    }

    @Override
    protected void additionalInit(Context context) {
        // downloader is also used by abortTask and RequireImageTask, so both depend on this method
        // having run.
        downloader = new Downloader(context, getAPPID(context), "NetworkImage");
        downloader.setMaxConcurrent(6);
        CACHE_FOLDER = new File(context.getCacheDir(),"cache/NetworkImage/");
        if (!CACHE_FOLDER.exists()) {
            CACHE_FOLDER.mkdirs();
        }
    }

    @Override
    protected void isRequestValid(BaseImageRequest req) {
        // Later code casts every entry's request to NetworkImageRequest, so other request types
        // are rejected here.
        if (!(req instanceof NetworkImageRequest)) {
            throw new IllegalArgumentException("request must be a NetworkImageRequest");
        }
    }

    @Override
    protected void startTask(Session session) {
        // The state is set before the task is queued because RequireImageTask only delivers cached
        // content while the state is still CACHE_CHECKING.
        session.setState(SessionState.CACHE_CHECKING);
        submitTask(new RequireImageTask(session));
    }

    @Override
    protected void abortTask(Session session) {
        // The handler was stored in session.serviceHandler by RequireImageTask just before the
        // download started, and together with the url it identifies that download.
        downloader.cancel(session.url(), (QCloudHandler) session.serviceHandler);
    }

    /**
     * Reads the "net" key of the "environment" preferences, which defaults to "product"; "product"
     * keeps the release id and any other value selects the debug id.
     */
    private String getAPPID(Context context) {
        String APP_ID = "YOUR_RELEASE_APP_ID";
        SharedPreferences sp = context.getSharedPreferences("environment", Context.MODE_PRIVATE);
        String env = sp.getString("net", "product");
        if (!"product".equals(env)) {
            APP_ID = "YOUR_DEBUG_APP_ID";
        }
        return APP_ID;
    }

    /**
     * cacheType is a duration in milliseconds, compared against the CacheType valid times. Any
     * value at or above PERMANENT is always fresh. DAILY is fresh only if the file was modified
     * during the current day. Any other value is fresh while lastModifyTime + cacheType > now, so
     * a file modified at 1000 with cacheType 5000 is fresh at now 5500 (6000 > 5500) and stale at
     * 6500.
     */
    private static boolean isValid(long lastModifyTime, long cacheType){
        long now = System.currentTimeMillis();
        if(cacheType < DPNetworkImageView.CacheType.PERMANENT.getValidtime()){
            if(cacheType == DPNetworkImageView.CacheType.DAILY.getValidtime()){
                long nextDayStart = DateUtil.getNextDayTimeMillis();
                // The current day runs from 24 hours before the next day's start up to, but not
                // including, that start.
                long dayStart = nextDayStart- 24*60*60*1000;
                return dayStart <= lastModifyTime && lastModifyTime < nextDayStart;
            }else{
                return lastModifyTime + cacheType > now;
            }
        }
        return true;
    }

    /**
     * Equal keys always give the same name, and that name is used both to read the cache and as
     * the download target; for example, key "a" becomes file "97".
     */
    private static String generateCacheFilename(String key) {
        return String.valueOf(key.hashCode());
    }

    private class RequireImageTask extends BaseTask {
        public RequireImageTask(Session s) {
            super(s);
        }

        @Override
        public void run() {
            super.run();
            DownloadContent downloadContent = null;
            File cachedFile = new File(CACHE_FOLDER, generateCacheFilename(session.getCacheKey()));
            if (cachedFile.exists() && cachedFile.isFile() && isValid(cachedFile.lastModified(), session.getCacheType())) {
                // Only images and GIFs are read from the cache; for any other content type
                // downloadContent stays null and the request falls through to the network.
                if (session.getContentType() == DownloadContent.TYPE_IMAGE) {
                    downloadContent = decodeBitmap(cachedFile.getAbsolutePath(), session);
                } else if (session.getContentType() == DownloadContent.TYPE_GIF) {
                    downloadContent = new DownloadContent(FileUtils.getBytes(cachedFile), DownloadContent.TYPE_GIF);
                }

                // The state may have changed while the file was being decoded; in that case the
                // result is dropped and no download starts.
                if (session.getState() != SessionState.CACHE_CHECKING) {
                    return;
                }
                // A cached file that fails to decode is not reported as an error; the code falls
                // through and downloads it again.
                if (downloadContent != null && downloadContent.contentPayload != null) {
                    Iterator<SessionEntry> iterator = session.getIterator();
                    while (iterator.hasNext()) {
                        SessionEntry sessionEntry = iterator.next();
                        ImageProcessor imageProcessor = sessionEntry.request.getImageProcessor();
                        DownloadContent finalContent = downloadContent;
                        // The processor is applied per entry to the one shared decoded bitmap, and
                        // only for images; GIF bytes are delivered unchanged.
                        if (imageProcessor != null && session.getContentType() == DownloadContent.TYPE_IMAGE) {
                            Bitmap bitmap = imageProcessor.doPostProcess((Bitmap)downloadContent.contentPayload);
                            finalContent = new DownloadContent(bitmap, DownloadContent.TYPE_IMAGE);
                        }
                        sessionEntry.response = new BasicResponse(finalContent, null);
                        notifyMessage(3, sessionEntry);
                        // Each entry is removed as it is answered, which leaves the session empty
                        // after a cache hit.
                        session.remove(iterator);
                    }
                    return;
                }
            }
            // Stores the negated start time; later adding elapsedRealtime() gives the duration,
            // e.g. a start at 10000 stores -10000, and a finish at 10350 yields 350 ms.
            session.time = -SystemClock.elapsedRealtime();
            boolean needSort = false;
            QCloudHandler handler = new QCloudHandler(session);
            // abortTask reads the handler from here to cancel this download.
            session.serviceHandler = handler;
            Iterator<SessionEntry> iterator = session.getIterator();
            while(iterator.hasNext()) {
                SessionEntry sessionEntry = iterator.next();
                NetworkImageRequest networkImageRequest = (NetworkImageRequest) sessionEntry.request;
                if (networkImageRequest.isNetworkEnabled()) {
                    // A single non-FIFO entry makes the whole shared download LIFO.
                    if (!networkImageRequest.isFIFO()) {
                        needSort = true;
                    }
                } else {
                    sessionEntry.response = new BasicResponse(null, "Network require is disabled and no cache found");
                    notifyMessage(4, sessionEntry);
                    session.remove(iterator);
                }
            }
            // If every entry was removed for having its network disabled, no download is started.
            if (!session.isEmpty()) {
                session.setState(SessionState.HTTP_REQUIRING);
                // The download is written to the cache file path, so a success also fills the
                // cache for the next RequireImageTask with the same key.
                downloader.download(session.url(), CACHE_FOLDER.getAbsolutePath()+"/"+generateCacheFilename(session.getCacheKey()), needSort ? Downloader.Priority.LIFO : Downloader.Priority.FIFO, handler);
            }
        }
    }

    private class PostRequireImageTask extends BaseTask {
        public PostRequireImageTask(Session s) {
            super(s);
        }

        @Override
        public void run() {
            super.run();
            DownloadContent downloadContent = null;
            // downloadResult is set by onDownloadSucceed before this task is queued; the
            // instanceof test is also false when it is null.
            if (session.downloadResult instanceof DownloadResult) {
                String path = ((DownloadResult) session.downloadResult).getPath();
                if (session.getContentType() == DownloadContent.TYPE_IMAGE) {
                    downloadContent = decodeBitmap(path, session);
                } else if (session.getContentType() == DownloadContent.TYPE_GIF) {
                    downloadContent = new DownloadContent(FileUtils.getBytes(new File(path)), DownloadContent.TYPE_GIF);
                }

                // Delivery happens only while the session is still DECODING, the state
                // onDownloadSucceed left it in.
                if (session.getState() == SessionState.DECODING) {
                    if (downloadContent != null && downloadContent.contentPayload != null) {
                        Iterator<SessionEntry> iterator = session.getIterator();
                        while (iterator.hasNext()) {
                            SessionEntry sessionEntry = iterator.next();
                            ImageProcessor imageProcessor = sessionEntry.request.getImageProcessor();
                            DownloadContent finalContent = downloadContent;
                            if (imageProcessor != null && session.getContentType() == DownloadContent.TYPE_IMAGE) {
                                Bitmap bitmap = imageProcessor.doPostProcess((Bitmap)downloadContent.contentPayload);
                                finalContent = new DownloadContent(bitmap, DownloadContent.TYPE_IMAGE);
                            }
                            sessionEntry.response = new BasicResponse(finalContent, null);
                            notifyMessage(3, sessionEntry);
                            session.remove(iterator);
                        }
                    } else {
                        // A decode failure answers every remaining entry with message 4 and an
                        // error text, then removes it.
                        Iterator<SessionEntry> iterator = session.getIterator();
                        while (iterator.hasNext()) {
                            SessionEntry sessionEntry = iterator.next();
                            sessionEntry.response = new BasicResponse(null, "fail to decode bitmap, the downloadContent or contentPayload is null");
                            notifyMessage(4, sessionEntry);
                            session.remove(iterator);
                        }
                    }
                }
            }
        }
    }

    /**
     * One handler is created per session; it acts both as the download listener and as the
     * session's service handler.
     */
    private class QCloudHandler implements Downloader.DownloadListener, ServiceHandler {

        private Session session;

        public QCloudHandler(Session session) {
            this.session = session;
        }

        @Override
        public void onDownloadSucceed(String url, DownloadResult downloadResult) {
            if (session == null) {
                return;
            }
            // Callbacks that arrive after the session has left HTTP_REQUIRING are ignored.
            if (session.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }

            File downloadFile = new File(downloadResult.getPath());
            long downloadSize = 0;
            // The reported size is 0 when the downloaded file is missing.
            if (downloadFile.exists() && downloadFile.isFile()) {
                downloadSize = downloadFile.length();
            }
            long time = session.time;
            if (time < 0L) {
                time += SystemClock.elapsedRealtime();
            }
            session.downloadResult = downloadResult;
            Iterator<SessionEntry> iterator = session.getIterator();
            while (iterator.hasNext()) {
                SessionEntry sessionEntry = iterator.next();
                // A non-empty image module is appended to the metric name, e.g. module "shop"
                // gives "downloadphotobyqcloud.shop"; one monitor call is made per entry.
                String monitorStr = "downloadphotobyqcloud";
                if (!TextUtils.isEmpty(((NetworkImageRequest)sessionEntry.request).getImageModule())) {
                    monitorStr += "."+((NetworkImageRequest)sessionEntry.request).getImageModule();
                }
                monitor(monitorStr, 200, 0, (int)downloadSize, (int)time);
            }
            // downloadResult is stored and the state is changed before the task is queued, because
            // PostRequireImageTask checks both.
            session.setState(SessionState.DECODING);
            submitTask(new PostRequireImageTask(session));
        }

        @Override
        public void onDownloadCanceled(String url) {
        }

        @Override
        public void onDownloadFailed(String url, DownloadResult downloadResult) {
            if (session == null) {
                return;
            }
            if (session.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }
            long time = session.time;
            if (time < 0L) {
                time += SystemClock.elapsedRealtime();
            }
            Iterator<SessionEntry> iterator = session.getIterator();
            while (iterator.hasNext()) {
                SessionEntry sessionEntry = iterator.next();
                String monitorStr = "downloadphotobyqcloud";
                if (!TextUtils.isEmpty(((NetworkImageRequest)sessionEntry.request).getImageModule())) {
                    monitorStr += "."+((NetworkImageRequest)sessionEntry.request).getImageModule();
                }
                // Failures report the library's error code with a size of 0, then send message 4
                // to each entry and remove it.
                monitor(monitorStr, downloadResult.getErrorCode(), 0, 0, (int)time);
                notifyMessage(4, sessionEntry);
                session.remove(iterator);
            }
        }

        @Override
        public void onDownloadProgress(String url, long totalSize, float progress) {
            if (session == null) {
                return;
            }
            if (session.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }
            Bundle progressArgs = new Bundle();
            // count is the bytes done so far; totalSize 2000 and progress 0.25 give count 500.
            progressArgs.putInt("count", (int) (totalSize * progress));
            progressArgs.putInt("total", (int) totalSize);
            Iterator<SessionEntry> iterator = session.getIterator();
            while (iterator.hasNext()) {
                SessionEntry sessionEntry = iterator.next();
                notifyMessage(2, progressArgs, sessionEntry);
            }
        }
    }
    
    
    private static class QCloudNetworkImageServiceInnerClass {
        static final QCloudImageDownloadService QCLOUD_IMAGE_DOWNLOAD_SERVICE_INSTANCE = new QCloudImageDownloadService();
    }
}
