package com.dianping.dataservice.image.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.image.ImageService;
import com.dianping.dataservice.impl.BasicResponse;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.monitor.MonitorService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The app's "image" service, on the image manager's loader (ImageDownloader): a picture is fetched by
 * url and answered with its Bitmap, a new one each time (callers may recycle it: the request keeps
 * the loader's memory cache off). The loader keeps the files in its disk cache, so a url asked for
 * again is answered from there; a cache-only request is answered from there alone. exec runs on a
 * pool of the given number of threads and tells its handler on the main thread. Each download and
 * each failure is counted by the monitor under "image" with its status and size.
 */
public class DefaultImageService implements ImageService {

    private final MonitorService monitor;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageRequest, Future<?>> running = new ConcurrentHashMap<>();

    public DefaultImageService(Context context, int threads, MonitorService monitor) {
        this.monitor = monitor;
        int size = Math.max(1, threads);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // idle download threads end, so the service keeps none alive between pictures
        pool.allowCoreThreadTimeOut(true);
        this.executor = pool;
    }

    @Override
    public void exec(final ImageRequest request, final RequestHandler<ImageRequest, BasicResponse> handler) {
        FutureTask<Void> task = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                final BasicResponse response = execSync(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (running.remove(request) == null) {
                            return;
                        }
                        if (response.result() != null) {
                            handler.onRequestFinish(request, response);
                        } else {
                            handler.onRequestFailed(request, response);
                        }
                    }
                });
            }
        }, null);
        running.put(request, task);
        executor.execute(task);
    }

    @Override
    public BasicResponse execSync(ImageRequest request) {
        NetworkImageRequest image = new NetworkImageRequest.Builder(request.url()).build();
        if (request.cacheOnly()) {
            // with bit 4 clear the loader answers from its disk cache alone
            image.setDiskCacheEnabled(true);
        }
        long start = System.currentTimeMillis();
        ImageResult result = ImageDownloader.getInstance().queryResult(image);
        if (result == null) {
            return new BasicResponse(null, "image loader not ready");
        }
        // rotation 2: the picture came from the server, not from the disk cache
        if (monitor != null && (result.getRotation() == 2 || !result.isSucceed())) {
            monitor.pv(start, "image", 0, 0, result.isSucceed() ? 200 : result.getCode(), 0,
                    (int) result.getFileSize(), (int) (System.currentTimeMillis() - start));
        }
        if (!result.isSucceed() || result.getBitmap() == null) {
            return new BasicResponse(null, "image " + result.getCode());
        }
        return new BasicResponse(result.getBitmap(), null);
    }

    @Override
    public void abort(ImageRequest request, RequestHandler<ImageRequest, BasicResponse> handler, boolean mayInterruptIfRunning) {
        Future<?> future = running.remove(request);
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }
}
