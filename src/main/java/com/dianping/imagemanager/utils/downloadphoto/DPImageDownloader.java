package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.image.loader.GenericImageLoader;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

/**
 * 图片加载
 */
public class DPImageDownloader {

    private final static String TAG = "DPImageDownloader";

    static {
        b.a("11ba78d66fa5b146c12c7d4184ccccc3");
    }

    /**
     * The holder class is initialized on first call. JVM class-initialization rules give a single
     * instance across threads.
     */
    public static DPImageDownloader getInstance() {
        return DPImageDownloaderInnerClass.INSTANCE;
    }

    private DPImageDownloader() {
    }

    /**
     * 异步加载图片
     *
     * @param request    准备加载的请求
     * @param downloader 加载监听
     */
    public boolean loadImage(BaseImageRequest request, ImageDownloadListener downloader) {
        // Thin facade: every method delegates to the GenericImageLoader singleton and passes its
        // result back unchanged.
        return GenericImageLoader.getInstance().loadImage(request, downloader);
    }

    /**
     * 按 url 和宽度加载图片
     *
     * @param url 图片url
     * @return 加载请求
     */
    public BaseImageRequest loadImage(String url, int width, ImageDownloadListener listener) {
        return GenericImageLoader.getInstance().loadImage(url, width, listener);
    }

    /**
     * 同步加载图片
     *
     * @param url 图片url
     * @return DownloadContent
     */
    public DownloadContent loadImageSync(String url) {
        // Blocks the calling thread for the whole load.
        return GenericImageLoader.getInstance().loadImageSync(url);
    }

    /**
     * 同步加载图片
     *
     * @param request 加载请求
     * @return DownloadContent
     */
    public DownloadContent loadImageSync(BaseImageRequest request) {
        // Blocks the calling thread for the whole load.
        return GenericImageLoader.getInstance().loadImageSync(request);
    }

    /**
     * 取消某个请求
     *
     * @param request    请求
     * @param downloader 加载监听
     */
    public boolean discard(BaseImageRequest request, ImageDownloadListener downloader) {
        return GenericImageLoader.getInstance().discard(request, downloader);
    }


    /**
     * 预加载多个图片
     *
     * @param requestUrls     请求多个图片地址
     * @param loadingListener 加载监听
     * @param diskCache       是否使用磁盘缓存
     * @param memoryCache     是否使用内存缓存
     */
    public PreloadTask preloadImage(ArrayList<String> requestUrls,
                                    MultiImageDownloadListener loadingListener, boolean diskCache, boolean memoryCache) {
        // The two flags choose whether preloaded images go to the disk cache and the memory cache.
        return GenericImageLoader.getInstance().preloadImage(requestUrls, loadingListener, diskCache, memoryCache);
    }

    /**
     * 预加载多个图片
     *
     * @param downloadPhotoResources 请求多个图片地址
     * @param loadingListener        加载监听
     */
    public PreloadTask preloadImage(ArrayList<String> downloadPhotoResources, MultiImageDownloadListener loadingListener) {
        // This form turns off both disk and memory caching for the preload.
        return preloadImage(downloadPhotoResources, loadingListener, false, false);
    }

    private static class DPImageDownloaderInnerClass {
        static final DPImageDownloader INSTANCE = new DPImageDownloader();
    }
}
