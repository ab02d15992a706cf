package com.dianping.dataservice.image.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.image.ImageService;
import com.dianping.dataservice.impl.BasicResponse;
import com.dianping.monitor.MonitorService;
import com.dianping.utils.ApiModelTools;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The app's "image" service: fetches a picture by url over HTTP and answers with its Bitmap, a new
 * one each time (callers may recycle it). The files of the last pictures fetched are kept in memory,
 * so a url asked for again is answered from there; a cache-only request is answered from there alone. exec runs on a pool of the
 * given number of threads and tells its handler on the main thread. Each download is counted by the
 * monitor under "image" with its status and size.
 */
public class DefaultImageService implements ImageService {

    private static final int TIMEOUT = 15000;
    private static final int CACHE_BYTES = 4 * 1024 * 1024;

    private final MonitorService monitor;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, byte[]> cache = new LruCache<String, byte[]>(CACHE_BYTES) {
        @Override
        protected int sizeOf(String url, byte[] data) {
            return data.length;
        }
    };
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
        String url = request.url();
        byte[] cached = cache.get(url);
        if (cached != null) {
            return new BasicResponse(BitmapFactory.decodeByteArray(cached, 0, cached.length), null);
        }
        if (request.cacheOnly()) {
            return new BasicResponse(null, "not cached");
        }
        long start = System.currentTimeMillis();
        int status = -1;
        int size = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            status = connection.getResponseCode();
            if (status / 100 != 2) {
                return new BasicResponse(null, "http " + status);
            }
            byte[] data = ApiModelTools.transferBody(connection.getInputStream());
            if (data == null) {
                return new BasicResponse(null, "read failed");
            }
            size = data.length;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return new BasicResponse(null, "not a picture");
            }
            cache.put(url, data);
            return new BasicResponse(bitmap, null);
        } catch (Exception e) {
            return new BasicResponse(null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (monitor != null) {
                monitor.pv(start, "image", 0, 0, status, 0, size, (int) (System.currentTimeMillis() - start));
            }
        }
    }

    @Override
    public void abort(ImageRequest request, RequestHandler<ImageRequest, BasicResponse> handler, boolean mayInterruptIfRunning) {
        Future<?> future = running.remove(request);
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }
}
