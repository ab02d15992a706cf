/*
 * Routes image requests to one of several loader singletons and builds requests from bare URLs.
 * Every public entry point first checks that ImageConfig reports initialized; if it does not, it
 * logs an error and returns false or null, so the image environment must be set up before any
 * call. createRequest picks the request type from the URL, and selectLoader then picks the loader
 * from that type. A URL accepted by MiscUtils.isHttpUrl therefore reaches a network loader, and a
 * content URI reaches ThreadedImageLoader.
 */
package com.dianping.imagemanager.image.loader;

import android.text.TextUtils;

import com.dianping.imagemanager.base.ImageConfig;
import com.dianping.imagemanager.utils.ImageLog;
import com.dianping.imagemanager.utils.MiscUtils;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.BatchDownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.DownloadListener2;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.PreloadTask;
import com.dianping.imagemanager.utils.downloadphoto.ScaledImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.SimpleImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.TiledImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;

import java.util.ArrayList;

public class GenericImageLoader {
    static {
        com.meituan.android.paladin.b.a("e8977cafba3186f7576fcfb8aff6b058");
    }

    /**
     * Private so that the only instance is the one held by InstanceHolder.
     */
    private GenericImageLoader() {
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, so the singleton is
     * created lazily and without explicit locking.
     */
    private static class InstanceHolder {
        static final GenericImageLoader INSTANCE = new GenericImageLoader();
    }

    public static GenericImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Chooses the loader by request subtype, checked in order. Network requests go by their
     * max-retries value: 2 selects PhotoDownloader, and 0, 1 or any other value (e.g. 5, via
     * default) selects StarmanImageLoader. Simple requests go to SimpleImageLoader, scaled ones go
     * to ThreadedImageLoader, and every remaining type goes to ImageLoader2.
     */
    private AbstractImageLoader selectLoader(final BaseImageRequest request) {
        if (request instanceof NetworkImageRequest) {
            int policy = ((NetworkImageRequest) request).getMaxRetries();
            switch (policy) {
                default:
                case 0: {
                    return StarmanImageLoader.getInstance();
                }
                case 1: {
                    return StarmanImageLoader.getInstance();
                }
                case 2: {
                    return PhotoDownloader.getInstance();
                }
            }
        } else if (request instanceof SimpleImageRequest) {
            return SimpleImageLoader.getInstance();
        } else if (request instanceof ScaledImageRequest) {
            return ThreadedImageLoader.getInstance();
        } else {
            return ImageLoader2.getInstance();
        }
    }

    public BaseImageRequest createRequest(final String url, int priority) {
        final BaseImageRequest request;
        if (MiscUtils.isHttpUrl(url)) {
            request =  new NetworkImageRequest.Builder(url).setPriority(priority).build();
        } else if (url != null && url.startsWith("content")) {
            request = new ScaledImageRequest.Builder(url).setPriority(priority).build();
        } else {
            request = new TiledImageRequest.Builder(url).setPriority(priority).build();
        }
        return request;
    }

    /**
     * Returns false without loading when the request, its URL or the listener is missing, or when
     * the environment is not initialized. A true result only means the request was handed to the
     * selected loader; the outcome arrives through the listener.
     */
    public boolean load(final BaseImageRequest request, DownloadListener2 loadingListener) {
        if (request == null || TextUtils.isEmpty(request.getUrl()) || loadingListener == null) {
            return false;
        }

        if( !ImageConfig.getInstance().initialized) {
            ImageLog.error("GenericImageLoader", "Download environment is not inited yet. Please init download "
                    + "environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return false;
        }
        selectLoader(request).load(request, loadingListener);
        return true;
    }

    /**
     * Works like load but builds the request from the URL first and returns it, so the caller
     * keeps a handle to it. Returns null in the same cases where load returns false.
     */
    public BaseImageRequest loadUrl(String url, int priority, DownloadListener2 loadingListener) {
        if (TextUtils.isEmpty(url) || loadingListener == null) {
            return null;
        }

        if( !ImageConfig.getInstance().initialized) {
            ImageLog.error("GenericImageLoader", "Download environment is not inited yet. Please init download "
                    + "environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return null;
        }

        BaseImageRequest request = createRequest(url, priority);
        selectLoader(request).load(request, loadingListener);
        return request;
    }

    /**
     * Blocks on the selected loader's synchronous path. Unlike load, only a null request is
     * rejected here, so an empty URL still reaches the loader.
     */
    public ImageResult loadSync(BaseImageRequest request) {
        if (request == null) {
            return null;
        }
        if( !ImageConfig.getInstance().initialized) {
            ImageLog.error("GenericImageLoader", "Download environment is not inited yet. Please init download "
                    + "environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return null;
        }
        return selectLoader(request).loadSync(request);
    }

    public boolean prefetch(BaseImageRequest request, DownloadListener2 loadingListener) {
        if (request == null || loadingListener == null) {
            return false;
        }
        if( !ImageConfig.getInstance().initialized) {
            ImageLog.error("GenericImageLoader", "Download environment is not inited yet. Please init download "
                    + "environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return false;
        }
        selectLoader(request).cancel(request, loadingListener);
        return true;
    }

    /**
     * Builds and starts the batch task before returning it, so loading is already under way when
     * the caller receives the task. alwaysComplete is inverted into stop-on-failure: true clears
     * it and false sets it. urlList is passed on without any check here.
     */
    public PreloadTask createBatch(ArrayList<String> urlList, BatchDownloadListener listener, boolean preferMemory, boolean alwaysComplete) {
        if( !ImageConfig.getInstance().initialized) {
            ImageLog.error("GenericImageLoader", "Download environment is not inited yet. Please init download "
                    + "environment with ImageManagerInitHelper or DPImageEnvironment.ensureInit(context) first.");
            return null;
        }

        final PreloadTask task = new PreloadTask(urlList, listener);
        task.setPreferMemory(preferMemory);
        task.setStopOnFailure(!alwaysComplete);
        task.start();
        return task;
    }
}
