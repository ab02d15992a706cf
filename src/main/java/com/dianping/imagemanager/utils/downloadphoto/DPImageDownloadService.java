/*
 * Serves network image and GIF requests as a process-wide singleton. startTask marks a session
 * CACHE_CHECKING and queues RequireImageTask, which answers every entry from the disk cache when
 * it can. On a miss it drops entries that forbid network access, moves the session to
 * HTTP_REQUIRING and hands its request to httpService with httpHandler. On a 2xx response
 * httpHandler stores the result, switches the session to DECODING and queues PostRequireImageTask,
 * which writes the bytes to disk and delivers decoded content. Each stage first checks the session
 * state, so work for a session that has moved on or been aborted is dropped.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.cache.DPCache;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.impl.DefaultHttpService;
import com.dianping.dataservice.impl.BasicResponse;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * DPImageDownloadService is the network download service, it checks the disk cache first and downloads the image over http otherwise
 *
 */
public class DPImageDownloadService extends BaseImageDownloadService {
    /**
     * Disk cache category used both for the cache lookup and for the write after download; the two
     * must match for downloaded images to be found later.
     */
    private static final String DEFAULT_CATEGORY = "NetworkImage";
    private static final String TAG = DPImageDownloadService.class.getSimpleName();

    /**
     * Holder class: the instance is built the first time getInstance runs, and JVM class
     * initialization creates it only once, even across threads.
     */
    private static class NetworkImageServiceInnerClass {
        static final DPImageDownloadService DP_NETWORK_IMAGE_SERVICE_INSTANCE = new DPImageDownloadService();
    }

    public static DPImageDownloadService getInstance() {
        return NetworkImageServiceInnerClass.DP_NETWORK_IMAGE_SERVICE_INSTANCE;
    }

    /**
     * the diskCache which store the downloaded content
     */
    private DPCache diskCache = DPCache.getInstance();
    /**
     * the default httpService which will download image with url
     */
    private DefaultHttpService httpService;

    /**
     * constructor, set ths max worker thread to 4
     */
    private DPImageDownloadService() {
        super(4, 4);
    }

    /**
     * Must run before any task, since the worker tasks and abortTask use both diskCache and
     * httpService. The HTTP pool has six core and six maximum threads over an unbounded queue, so
     * at most six downloads run at once and the rest wait.
     */
    @Override
    protected void additionalInit(Context context) {
        diskCache.init(context);
        httpService = new DefaultHttpService(context, new ThreadPoolExecutor(6, 6, Integer.MAX_VALUE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
    }

    /**
     * The state is set before submitting because RequireImageTask only delivers while the session
     * is still CACHE_CHECKING.
     */
    @Override
    protected void startTask(Session session) {
        session.setState(SessionState.CACHE_CHECKING);
        submitTask(new RequireImageTask(session));
    }

    /**
     * Rejects other request types with an exception; the casts to NetworkImageRequest in the task
     * and in httpHandler rely on this check.
     */
    @Override
    protected void isRequestValid(BaseImageRequest request) {
        if (!(request instanceof NetworkImageRequest)) {
            throw new IllegalArgumentException("request must be a NetworkImageRequest");
        }
    }

    /**
     * Cancels the session's HTTP request under the same httpHandler it was started with.
     */
    @Override
    protected void abortTask(Session session) {
        httpService.abort(session.serviceRequest, httpHandler, true);
    }

    /**
     * check the cache, if the cached exits and is usable, then notify the UI thread with memory bitmap, else ask the httpservice for http download
     *
     */
    private class RequireImageTask extends BaseTask {
        public RequireImageTask(Session session) {
            super(session);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            DownloadContent downloadContent = null;
            super.run();
            // GIF bytes are read raw, while images are decoded from the cached file path; any
            // other content type leaves downloadContent null and is handled as a cache miss.
            if (session.getContentType() == DownloadContent.TYPE_IMAGE) {
                String path = diskCache.getCachedFilePath(session.getCacheKey(), DEFAULT_CATEGORY,
                        session.getCacheType());
                downloadContent = decodeBitmap(path, session);
            } else if (session.getContentType() == DownloadContent.TYPE_GIF) {
                byte[] gifBytes = diskCache.getBytes(session.getCacheKey(), DEFAULT_CATEGORY, session.getCacheType(),
                        false);
                downloadContent = new DownloadContent(gifBytes, DownloadContent.TYPE_GIF);
            }
            /*
             * decodeBitmap() may cost much time, but when we call decodeBitmap(),
             * session may change it's state, so we need do a CACHE_CHECKING
             * state judge here.
             */
            if (session.getState() == SessionState.CACHE_CHECKING) {
                if (downloadContent == null || downloadContent.contentPayload == null) {
                    Iterator<SessionEntry> iterator = session.getIterator();
                    while (iterator.hasNext()) {
                        SessionEntry current = iterator.next();
                        // Entries that do not allow network access fail here with message 4; the
                        // rest stay in the session and share one download.
                        if (!((NetworkImageRequest) current.request).isNetworkEnabled()) {
                            // if session is not network enable , finish the task
                            current.response = new BasicResponse(null, "Network require is disabled and no cache found");
                            notifyMessage(4, current);
                            session.remove(iterator);
                        }
                    }
                    // If every entry was removed, no request is made.
                    if (!session.isEmpty()) {
                        session.setState(SessionState.HTTP_REQUIRING);
                        DPImageDownloadService.this.httpService.exec(session.serviceRequest, httpHandler);
                    }
                } else {
                    Iterator<SessionEntry> iterator = session.getIterator();
                    while (iterator.hasNext()) {
                        SessionEntry entry = iterator.next();
                        // Every entry starts from the same shared result; an entry with an image
                        // processor gets its own post-processed bitmap, and GIF content is never
                        // post-processed.
                        DownloadContent finalResult = downloadContent;
                        if (entry.request.getImageProcessor() != null
                                && session.getContentType() == DownloadContent.TYPE_IMAGE) {
                            Bitmap bmp = entry.request.getImageProcessor().doPostProcess(
                                    (Bitmap) downloadContent.contentPayload);
                            finalResult = new DownloadContent(bmp, DownloadContent.TYPE_IMAGE);
                        }
                        entry.response = new BasicResponse(finalResult, null);
                        notifyMessage(3, entry);
                        // Removing through the iterator lets entries be dropped while the session
                        // is walked, so the session is empty once all entries are delivered.
                        session.remove(iterator);
                    }
                }
            }
        }
    }


    /**
     * Runs after a 2xx download: it saves the bytes from session.downloadResult to the disk cache,
     * then decodes them and delivers the result to each remaining entry.
     */
    private class PostRequireImageTask extends BaseTask {

        public PostRequireImageTask(Session session) {
            super(session);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            super.run();
            DownloadContent downloadContent;
            byte[] imageBytes = (byte[]) session.downloadResult;
            // The bytes are written before decoding, so a payload that fails to decode still stays
            // cached; the containsKey check skips rewriting a key already on disk.
            if (!diskCache.containsKey(session.getCacheKey(), DEFAULT_CATEGORY, session.getCacheType())) {
                diskCache.putSync(session.getCacheKey(), DEFAULT_CATEGORY, imageBytes, session.getCacheType(), false);
            }
            if (session.getContentType() == DownloadContent.TYPE_IMAGE) {
                downloadContent = decodeBitmap(imageBytes, session);
            } else if (session.getContentType() == DownloadContent.TYPE_GIF) {
                downloadContent = new DownloadContent(imageBytes, DownloadContent.TYPE_GIF);
            } else {
                downloadContent = null;
            }

            // Results are delivered only while the session is still DECODING, the state
            // onRequestFinish set before queueing this task.
            if (session.getState() == SessionState.DECODING) {
                if (downloadContent != null && downloadContent.contentPayload != null) {
                    Iterator<SessionEntry> iterator = session.getIterator();
                    while (iterator.hasNext()) {
                        SessionEntry current = iterator.next();
                        DownloadContent finalResult = downloadContent;
                        if (current.request.getImageProcessor() != null
                                && session.getContentType() == DownloadContent.TYPE_IMAGE) {
                            Bitmap bmp = current.request.getImageProcessor().doPostProcess(
                                    (Bitmap) downloadContent.contentPayload);
                            finalResult = new DownloadContent(bmp, DownloadContent.TYPE_IMAGE);
                        }
                        current.response = new BasicResponse(finalResult, null);
                        notifyMessage(3, current);
                        session.remove(iterator);
                    }
                } else {
                    // A decode failure, including an unknown content type, fails every entry with
                    // message 4 and an error response.
                    Iterator<SessionEntry> iterator = session.getIterator();
                    while (iterator.hasNext()) {
                        SessionEntry current = iterator.next();
                        current.response = new BasicResponse(null, "fail to decode bitmap, the downloadContent or contentPayload is null");
                        notifyMessage(4, current);
                        session.remove(iterator);
                    }
                }
            }

        }
    }

    /**
     * handle the network transfer callbacks of the httpservice
     */
    private final FullRequestHandle<HttpRequest, HttpResponse> httpHandler = new FullRequestHandle<HttpRequest, HttpResponse>() {

        @Override
        public void onRequestStart(HttpRequest httpRequest) {
            // Every callback looks up the session by request key and ignores it if the session is
            // gone or no longer HTTP_REQUIRING.
            Session session = getSession(((BaseImageRequest) httpRequest).getRequestKey());
            if (session == null || session.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }
            // Stores the negated start time so the finish and failure callbacks can add the
            // current clock: a start at 10000 ms stores -10000, and a finish at 10350 ms yields
            // 350 ms.
            session.time = -SystemClock.elapsedRealtime();
        }

        @Override
        public void onRequestProgress(HttpRequest httpRequest, int count, int total) {
            Session session = getSession(((BaseImageRequest) httpRequest).getRequestKey());
            if (session == null || session.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("count", count);
            bundle.putInt("total", total);
            Iterator<SessionEntry> iterator = session.getIterator();
            while (iterator.hasNext()) {
                SessionEntry current = iterator.next();
                notifyMessage(2, bundle, current);
            }

        }

        @Override
        public void onRequestFinish(HttpRequest httpRequest, HttpResponse httpResponse) {
            Session session = getSession(((BaseImageRequest) httpRequest).getRequestKey());
            if (session == null || session.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }
            long elapse = session.time;
            // A value that is not negative means no start was recorded, and it is reported as is.
            if (elapse < 0L) {
                elapse += SystemClock.elapsedRealtime();
            }
            int code = httpResponse.statusCode();
            int size = 0;
            // Size is counted only when the result is a byte array; otherwise zero is reported.
            if (httpResponse.result() instanceof byte[]) {
                size = ((byte[]) httpResponse.result()).length;
            }
            monitor("_pic_" + session.url(), code, 0, size, (int) elapse);
            Iterator<SessionEntry> iterator = session.getIterator();
            String command_word;
            while (iterator.hasNext()) {
                SessionEntry current = iterator.next();
                // Besides the per-URL stat, each entry with a non-empty image module adds a
                // "pic.down." + module stat with the same code, size and time, so one download can
                // be reported several times.
                if (!TextUtils.isEmpty(((NetworkImageRequest)current.request).getImageModule())) {
                    command_word = "pic.down." + ((NetworkImageRequest)current.request).getImageModule();
                    monitor(command_word, code, 0, size, (int) elapse);
                }
            }

            // Integer division by 100 keeps the status class: 204 gives 2 and counts as success,
            // while 304 gives 3 and fails every entry.
            if ((httpResponse.statusCode() / 100) == 2) {
                session.downloadResult = httpResponse.result();
                session.setState(SessionState.DECODING);
                submitTask(new PostRequireImageTask(session));
            } else {
                Iterator<SessionEntry> itor = session.getIterator();
                while (itor.hasNext()) {
                    SessionEntry entry = itor.next();
                    notifyMessage(4, entry);
                    session.remove(itor);
                }
            }
        }

        @Override
        public void onRequestFailed(HttpRequest httpRequest, HttpResponse httpResponse) {
            Session session = getSession(((BaseImageRequest) httpRequest).getRequestKey());
            if (session == null || session.getState() != SessionState.HTTP_REQUIRING) {
                return;
            }
            long elapse = session.time;
            if (elapse < 0L) {
                elapse += SystemClock.elapsedRealtime();
            }
            int code = httpResponse.statusCode();
            // A status of 0 is reported as -100 so failures without an HTTP status stand apart in
            // monitoring; the byte count here is always zero.
            if (code == 0) {
                code = -100;
            }
            int responseBytes = 0;
            monitor("_pic_" + session.url(), code, 0, responseBytes, (int) elapse);

            Iterator<SessionEntry> iterator = session.getIterator();
            String command_word;
            while (iterator.hasNext()) {
                SessionEntry current = iterator.next();
                if (!TextUtils.isEmpty(((NetworkImageRequest)current.request).getImageModule())) {
                    command_word = "pic.down." + ((NetworkImageRequest)current.request).getImageModule();
                    monitor(command_word, code, 0, responseBytes, (int) elapse);
                }
                notifyMessage(4, current);
                session.remove(iterator);
            }
        }

    };

}
