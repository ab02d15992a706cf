/*
 * Lazily created singleton whose methods each forward a request, URL or URL list to the
 * GenericImageLoader singleton and return its result unchanged. The nested Holder class defers
 * creating the instance until getInstance is first called. Class-loading rules guarantee that
 * creation happens only once.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.image.loader.GenericImageLoader;

import java.util.ArrayList;

public class ImageDownloader {
    static {
        com.meituan.android.paladin.b.a("11ba78d66fa5b146c12c7d4184ccccc3");
    }

    private static class Holder {
        static final ImageDownloader INSTANCE = new ImageDownloader();
    }

    private ImageDownloader() {
    }

    public static ImageDownloader getInstance() {
        return Holder.INSTANCE;
    }

    public boolean submit(BaseImageRequest request, DownloadListener2 listener) {
        return GenericImageLoader.getInstance().load(request, listener);
    }

    public BaseImageRequest createRequest(String url, int flags, DownloadListener2 l) {
        return GenericImageLoader.getInstance().loadUrl(url, flags, l);
    }

    /**
     * PreloadTask calls this from its executor thread, once for each non-empty URL, and uses the
     * returned result to decide success or failure.
     */
    public ImageResult queryResult(BaseImageRequest request) {
        return GenericImageLoader.getInstance().loadSync(request);
    }

    public boolean cancel(BaseImageRequest request, DownloadListener2 l) {
        return GenericImageLoader.getInstance().prefetch(request, l);
    }

    /**
     * Returns the batch task built by the loader; both boolean arguments are passed as false.
     */
    public PreloadTask preload(ArrayList<String> urls, BatchDownloadListener l) {
        return GenericImageLoader.getInstance().createBatch(urls, l, false, false);
    }
}
