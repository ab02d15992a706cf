package com.dianping.imagemanager.utils;

import android.app.Application;
import android.content.Context;

import com.dianping.cache.DPCache;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.DPNetworkVideoView;
import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.base.ImageConfig;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.base.StatsReporter;
import com.dianping.videoview.base.IMVideoEnvironment;

/**
 * 图片库初始化入口：设置上报、内存缓存与默认尺寸后，init 准备基础环境、磁盘缓存与上传环境。
 */
public class ImageManagerInitializer {

    private final Context context;

    /**
     * Keeps the application context, so an Activity passed in is not retained.
     */
    public ImageManagerInitializer(Context context) {
        this.context = context instanceof Application ? context : context.getApplicationContext();
    }

    /**
     * The module's pv reports (MonitorUtils) go to this reporter.
     */
    public ImageManagerInitializer setStatsReporter(StatsReporter statsReporter) {
        IMBaseEnvironment.getInstance().monitorService = statsReporter;
        return this;
    }

    /**
     * 设置应用内存缓存大小：设置为8，则缓存大概为 最大堆内存/8
     */
    public ImageManagerInitializer setLruSizeDenominator(int lruSizeDenominator) {
        ImageManagerEnvironment.lruSizeDenominator = lruSizeDenominator;
        return this;
    }

    /**
     * 设置App 默认图片尺寸
     */
    public ImageManagerInitializer setDefaultImageSize(int width, int height) {
        ImageManagerEnvironment.defaultImageWidth = width;
        ImageManagerEnvironment.defaultImageHeight = height;
        return this;
    }

    /**
     * Runs last: the base environment (context, network helper), the image loaders' environment
     * (ImageConfig, which GenericImageLoader waits for), the disk cache that downloaded
     * images are kept in, the upload environment with the given MApiService, and the video
     * environment (the players' caching proxy) with the MApiService the video views report to.
     */
    public void init(MApiService mapiService) {
        IMBaseEnvironment.getInstance().ensureInit(context);
        ImageConfig.getInstance().init(context);
        DPCache.init(context);
        IMUploadEnvironment.getInstance().ensureInit(context);
        IMUploadEnvironment.getInstance().setMApiService(mapiService);
        ImageManagerEnvironment.mapiService = mapiService;
        IMVideoEnvironment.getInstance().ensureInit(context);
        DPNetworkVideoView.mapiService = mapiService;
    }
}
