/*
 * Shares one load among all requests with the same cache key. load finds or creates the holder for
 * the key in running and adds the request to it; only the call that created the holder submits it
 * to the subclass, which works on this loader's pool. Items leave the holder when served or
 * cancelled. The last removal calls onSessionEmpty, which drops the holder from running and has
 * the subclass finish it, so the next request for the key starts a fresh load. Listener callbacks
 * are posted to the main thread.
 */
package com.dianping.imagemanager.image.loader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.imagemanager.image.cache.memory.MemoryCacheManager;
import com.dianping.imagemanager.image.resource.BitmapResource;
import com.dianping.imagemanager.utils.BitmapProcessor;
import com.dianping.imagemanager.utils.ImageLogger;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.ThreadHelper;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadListener2;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of the loaders behind GenericImageLoader. Requests for the same image share one holder,
 * which the subclass loads on this loader's pool; the listeners hear of start (1), progress (2),
 * success (3), failure (4) and cancellation (5) on the main thread.
 */
abstract class AbstractImageLoader<Request extends BaseImageRequest, Holder extends RequestHolder<Request>>
        implements RunningSessionHelper {

    /**
     * One main-looper handler shared by every loader, so listeners run on the main thread
     * whichever thread finished the work.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ThreadPoolExecutor executor;
    /**
     * Maps a cache key to the holder loading it. No method here takes a holder lock while holding
     * this one, because removeItem calls onSessionEmpty with the holder locked, and that takes
     * this lock.
     */
    private final HashMap<String, Holder> running = new HashMap<>();

    protected AbstractImageLoader(int corePoolSize, int maxPoolSize) {
        // ThreadPoolExecutor rejects a maximum below the core size, so the maximum is raised to at
        // least corePoolSize.
        executor = new ThreadPoolExecutor(corePoolSize, Math.max(corePoolSize, maxPoolSize), 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadHelper.ThreadFactoryImpl(getClass().getSimpleName()));
        // Even core threads end after 30 idle seconds, so an idle loader keeps no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public abstract RequestHolder createTask();

    protected abstract void submitRequest(RequestHolder requestHolder);

    /**
     * Both loaders here set the holder FINISHED, which makes a late load call that still reaches
     * it move on.
     */
    protected abstract void finishRequest(RequestHolder requestHolder);

    protected abstract ImageResult loadImage(BaseImageRequest request);

    @SuppressWarnings("unchecked")
    public void load(Request request, DownloadListener2 listener) {
        RequestItem<Request> item = new RequestItem<>(request, listener);
        String key = request.getCacheKey();
        // Loops only when the holder found is already finished: it is unmapped if still under the
        // key, and the next pass makes a new one.
        while (true) {
            Holder holder;
            boolean created = false;
            synchronized (running) {
                holder = running.get(key);
                if (holder == null) {
                    holder = (Holder) createTask();
                    holder.init(key, this);
                    running.put(key, holder);
                    created = true;
                }
            }
            // The same lock is held while serve and cancel remove items, and through the finish
            // that follows the last removal, so an item cannot join a holder that is being ended.
            synchronized (holder) {
                if (holder.getState() != SessionState.FINISHED) {
                    if (!holder.accept(item)) {
                        // the same listener already waits for this request
                        return;
                    }
                    initLoader(1, null, item);
                    if (created) {
                        submitRequest(holder);
                    }
                    return;
                }
            }
            // Removes the mapping only if it still points to this finished holder, so a newer
            // holder put under the key by another call is kept.
            synchronized (running) {
                if (running.get(key) == holder) {
                    running.remove(key);
                }
            }
        }
    }

    public ImageResult loadSync(Request request) {
        return loadImage(request);
    }

    /**
     * Takes the listener's request out of its holder and tells the listener it was cancelled.
     */
    public void cancel(Request request, DownloadListener2 listener) {
        Holder holder;
        synchronized (running) {
            holder = running.get(request.getCacheKey());
        }
        if (holder == null) {
            return;
        }
        synchronized (holder) {
            Iterator<RequestItem<Request>> iterator = holder.getItemIterator();
            while (iterator.hasNext()) {
                RequestItem<Request> item = iterator.next();
                // Matches by identity, so only the exact request and listener objects given to
                // load are cancelled.
                if (item.request == request && item.callback == listener) {
                    // If this was the last item, removeItem ends the holder through
                    // onSessionEmpty; in the network loader that also stops a running download.
                    destroyLoader(5, item);
                    holder.removeItem(iterator);
                }
            }
        }
    }

    /**
     * Cancels every request for the given url.
     */
    public void cancelByTag(String tag) {
        ArrayList<Holder> holders;
        synchronized (running) {
            // Copied under the lock and walked outside it, keeping the lock order described at the
            // running field.
            holders = new ArrayList<>(running.values());
        }
        for (Holder holder : holders) {
            synchronized (holder) {
                Iterator<RequestItem<Request>> iterator = holder.getItemIterator();
                while (iterator.hasNext()) {
                    RequestItem<Request> item = iterator.next();
                    // Matches on each item's url, so requests for the same url under different
                    // cache keys are all cancelled.
                    if (TextUtils.equals(item.request.getUrl(), tag)) {
                        destroyLoader(5, item);
                        holder.removeItem(iterator);
                    }
                }
            }
        }
    }

    /**
     * Called (under the holder's lock) once the holder's last request has left it.
     */
    @Override
    public void onSessionEmpty(String key) {
        Holder holder;
        synchronized (running) {
            holder = running.get(key);
            // A holder that has been replaced under the key, or that has gained items again, is
            // left alone.
            if (holder == null || !holder.isCancelled()) {
                return;
            }
            running.remove(key);
        }
        finishRequest(holder);
    }

    public void startTask(LoaderTask requestTask) {
        executor.execute(requestTask);
    }

    /**
     * Start (1) or progress (2, with "count" and "total" in the argument) of a request.
     */
    public void initLoader(int taskType, final Bundle argument, final RequestItem<Request> requestItem) {
        final DownloadListener2 listener = requestItem.callback;
        final BaseImageRequest request = requestItem.request;
        if (listener == null) {
            return;
        }
        if (taskType == 1) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadStarted(request);
                }
            });
        } else if (taskType == 2 && argument != null) {
            // Read before posting, so the main thread sees this call's numbers even if the bundle
            // is reused later.
            final int count = argument.getInt("count");
            final int total = argument.getInt("total");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadProgress(request, count, total);
                }
            });
        }
    }

    /**
     * The end of a request: success (3) or failure (4) with the item's result, or cancellation (5).
     */
    public void destroyLoader(final int taskType, final RequestItem<Request> requestItem) {
        final DownloadListener2 listener = requestItem.callback;
        final BaseImageRequest request = requestItem.request;
        // Read now, so callers must set item.result before calling.
        final ImageResult result = requestItem.result;
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (taskType == 3) {
                    listener.onDownloadSucceed(request, result);
                } else if (taskType == 4) {
                    listener.onDownloadFailed(request, result);
                } else if (taskType == 5) {
                    listener.onDownloadCanceled(request);
                }
            }
        });
    }

    /**
     * Applies the request's processor to a decoded bitmap; the shared result stays as it was.
     */
    protected ImageResult processResult(Request request, ImageResult result) {
        BitmapProcessor processor = request.getProcessor();
        Bitmap bitmap = result.getBitmap();
        // Failures and results without a bitmap, such as animated bytes or the file alone, are
        // returned unchanged.
        if (processor == null || bitmap == null) {
            return result;
        }
        Bitmap processed = processor.process(bitmap);
        if (processed == null) {
            // A processor that returns null fails only this item, with 10001.
            return new ImageResult(10001);
        }
        // The new resource takes the processed bitmap's size; originalWidth and originalHeight
        // carry over the source result's values.
        ImageResult processedResult = new ImageResult(true, result.getType())
                .setResource(new BitmapResource(processed, request.getCacheBucket(), false, processed.getWidth(), processed.getHeight()))
                .setImageType(result.getImageType())
                .setFilePath(result.getFilePath())
                .setRotation(result.getRotation());
        processedResult.originalWidth = result.originalWidth;
        processedResult.originalHeight = result.originalHeight;
        return processedResult;
    }

    public void putResource(String key, BitmapResource resource) {
        MemoryCacheManager.getInstance().cacheResource(key, resource);
    }

    public void removeResource(String key, BitmapResource resource) {
        MemoryCacheManager.getInstance().activateResource(key, resource);
    }

    static void reportEvent(String event, int code, int requestBytes, int responseBytes, int elapsed) {
        MonitorUtils.monitor(event, code, requestBytes, responseBytes, elapsed);
    }

    static void reportError(int code, String url) {
        ImageLogger.logError(AbstractImageLoader.class, "load failed, code=" + code + " url=" + url);
        MonitorUtils.monitorWithExtra("pic.load.error", code, 0, 0, 0, url);
    }
}
