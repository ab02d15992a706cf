/*
 * Loads network images for shared PhotoSessions in three steps on the loader's pool: a cache
 * check, a download started by the subclass, and a decode of what the download left.
 * checkCacheAndRequire moves a session from PENDING through CACHE_CHECKING to HTTP_REQUIRING under
 * the session's lock and rechecks the state at each step. finishRequest sets FINISHED once every
 * request has left, which stops the chain at its next check. serve gives each request its own
 * result and empties the session, which ends it.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.image.cache.ImageDiskCache;
import com.dianping.imagemanager.image.loader.decode.task.CachedFileDecoder;
import com.dianping.imagemanager.imagedecode.ByteArrayDecoder;
import com.dianping.imagemanager.imagedecode.ImageDecoder;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;

import java.io.File;
import java.util.Iterator;

/**
 * Base of the network loaders. A session first looks in the disk cache (expiring requests), then
 * downloads through the subclass's {@link UrlRequest}; the subclass hands the downloaded file path
 * or bytes back in {@code session.data} with {@link #dispatchRequest}, and the session is decoded
 * here and its requests served.
 */
abstract class BaseImageLoader extends AbstractImageLoader<NetworkImageRequest, PhotoSession> {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    protected final DecodeHelper decodeHelper = new DecodeHelper();

    protected BaseImageLoader() {
        // With 4 cores, for example, the pool gets 5 core threads and at most 9.
        super(CPU_COUNT + 1, CPU_COUNT * 2 + 1);
    }

    protected abstract UrlRequest createSession(PhotoSession session);

    protected abstract ImageResult loadPhoto(NetworkImageRequest request);

    @Override
    public RequestHolder createTask() {
        return new PhotoSession();
    }

    @Override
    protected ImageResult loadImage(BaseImageRequest request) {
        return loadPhoto((NetworkImageRequest) request);
    }

    @Override
    protected void submitRequest(RequestHolder requestHolder) {
        final PhotoSession session = (PhotoSession) requestHolder;
        session.setState(SessionState.PENDING);
        startTask(new LoaderTask<NetworkImageRequest, PhotoSession>(session) {
            @Override
            public void run() {
                checkCacheAndRequire(requestHolder);
            }
        });
    }

    @Override
    protected void finishRequest(RequestHolder requestHolder) {
        PhotoSession session = (PhotoSession) requestHolder;
        synchronized (session) {
            // The task is stored under this same lock in checkCacheAndRequire, so a session
            // finished during the cache check never gets one.
            if (session.getState() == SessionState.HTTP_REQUIRING && session.getTask() != null) {
                // every request left while downloading: stop the download
                session.getTask().execute();
            }
            session.setState(SessionState.FINISHED);
        }
    }

    private void checkCacheAndRequire(PhotoSession session) {
        NetworkImageRequest request;
        synchronized (session) {
            // The task may run after every request was cancelled, or after the session was
            // finished; then it does nothing.
            if (session.isCancelled() || session.getState() != SessionState.PENDING) {
                return;
            }
            session.setState(SessionState.CACHE_CHECKING);
            request = session.request;
        }
        // The disk is read outside the lock, so cancel and new load calls are not held up
        // meanwhile.
        if (request.isExpiring() && !session.isNoCache()) {
            File cacheFile = ImageDiskCache.getFile(request.getCacheBucket(), request.getHashedKey());
            // Without a cache file, a localOnly session falls back to the path that BackupUrls
            // recorded for the url at its last download.
            String path = cacheFile != null ? cacheFile.getPath()
                    : session.localOnly ? BackupUrls.getBackupUrl(request.getUrl()) : null;
            if (path != null) {
                ImageResult result = decodeHelper.decode(new CachedFileDecoder(path), session.getMode(), request.getUrl(),
                        session.getHeight(), session.getWidth(), request.isMemoryCacheAllowed(), request.getCacheBucket());
                // A failed decode of a cached copy is not reported; the session goes on as if
                // there were no copy.
                if (result.isSucceed()) {
                    // A cache hit is marked with 1, where a download is marked with 2.
                    result.setRotation(1);
                    serve(session, result);
                    return;
                }
            }
        }
        if (!request.isLocal()) {
            // the request may only be served from the cache
            serve(session, new ImageResult(10003));
            return;
        }
        UrlRequest task;
        synchronized (session) {
            // If finishRequest set FINISHED during the cache check, no download is started.
            if (session.getState() != SessionState.CACHE_CHECKING) {
                return;
            }
            session.setState(SessionState.HTTP_REQUIRING);
            task = createSession(session);
            session.setTask(task);
        }
        // Started outside the lock; the subclass later hands the session back through
        // dispatchRequest.
        task.startRetry();
    }

    /**
     * Decodes the data that the request's download left in its session.
     */
    protected void dispatchRequest(UrlRequest urlRequest) {
        final PhotoSession session = urlRequest.params;
        startTask(new LoaderTask<NetworkImageRequest, PhotoSession>(session) {
            @Override
            public void run() {
                decodeDownloaded(requestHolder);
            }
        });
    }

    private void decodeDownloaded(PhotoSession session) {
        NetworkImageRequest request = session.request;
        ImageDecoder decoder;
        String path = null;
        // Bytes are saved as a new cache file and leave path null, so BackupUrls records nothing
        // for them. A file is moved into the cache instead, keeping its old path if the move
        // fails.
        if (session.data instanceof byte[]) {
            byte[] bytes = (byte[]) session.data;
            if (request.isExpiring()) {
                ImageDiskCache.save(bytes, request.getCacheBucket(), request.getHashedKey());
            }
            decoder = new ByteArrayDecoder(bytes);
        } else {
            path = (String) session.data;
            if (request.isExpiring()) {
                path = ImageDiskCache.buildCachePath(path, request.getCacheBucket(), request.getHashedKey());
            }
            decoder = new CachedFileDecoder(path);
        }
        ImageResult result = decodeHelper.decode(decoder, session.getMode(), request.getUrl(),
                session.getHeight(), session.getWidth(), request.isMemoryCacheAllowed(), request.getCacheBucket());
        if (result.isSucceed()) {
            result.setRotation(2);
            BackupUrls.put(request.getUrl(), path);
        }
        // Set on failures too.
        result.setCacheTime(session.elapsedTime);
        serve(session, result);
    }

    private void serve(PhotoSession session, ImageResult result) {
        synchronized (session) {
            Iterator<RequestItem<NetworkImageRequest>> iterator = session.getItemIterator();
            while (iterator.hasNext()) {
                RequestItem<NetworkImageRequest> item = iterator.next();
                // Each request gets its own processed copy of a good result, while a failure is
                // shared as it is.
                item.result = result.isSucceed() ? processResult(item.request, result) : result;
                destroyLoader(item.result.isSucceed() ? 3 : 4, item);
                // Removing the last item ends the session through onSessionEmpty and
                // finishRequest.
                session.removeItem(iterator);
            }
        }
    }
}
