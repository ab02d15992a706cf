/*
 * Builder-style entry point that sets up the image library. Each setter writes its value straight
 * into a shared singleton (ImageContext, ImageConfig or ImageDefaults) and returns this, so calls
 * can be chained. Calling init then hands the stored context to those singletons and to the video
 * environment, and gives the same MApiService to every holder that needs one.
 */
package com.dianping.imagemanager.utils;

import android.app.Application;
import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.DPNetworkVideoView;
import com.dianping.imagemanager.base.ImageConfig;
import com.dianping.imagemanager.base.ImageContext;
import com.dianping.imagemanager.base.ImageDefaults;
import com.dianping.imagemanager.base.StatsSink;
import com.dianping.videoview.base.IMVideoEnvironment;

/**
 * 图片库初始化入口
 */
public class ImageManagerInit {
    static {
        com.meituan.android.paladin.b.a("734ae7761eb2bd9f1f6c7786899155b2");
    }

    private android.content.Context context;

    /**
     * Only the application context is kept, because init passes it to process-wide singletons; a
     * non-Application context such as an Activity is swapped for its application context.
     */
    public ImageManagerInit(android.content.Context context) {
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
    }

    public ImageManagerInit setStatsReporter(StatsSink statsReporter) {
        ImageContext.getInstance().statsReporter = statsReporter;
        return this;
    }

    /**
     * 设置应用内存缓存大小
     * <pre>
     * 例如：
     * 如果 Dalvik 可分配堆内存 为 32M
     * 设置为4，则App 占用缓存大概 size = 32*1024*1024/4  Byte (8M)
     * 设置为8，则App 占用缓存大概 size = 32*1024*1024/8  Byte (4M)
     * </pre>
     */

    public ImageManagerInit setLruSizeDenominator(int lruSizeDenominator) {
        // Per the example above, 4 gives about a quarter of the heap to the cache and 8 about an
        // eighth: a larger value means a smaller cache.
        ImageConfig.getInstance().lruSizeDenominator = lruSizeDenominator;
        return this;
    }

    /**
     * 设置App 默认图片尺寸
     */
    public ImageManagerInit setDefaultImageSize(int width, int height) {
        ImageDefaults.getInstance().width = width;
        ImageDefaults.getInstance().height = height;
        return this;
    }

    /**
     * Uses the context saved by the constructor. The same mapiService goes to three separate
     * holders, so each of them must be set here for image and video loading to share it.
     */
    public void init(MApiService mapiService) {
        ImageContext.getInstance().init(context);
        ImageConfig.getInstance().init(context);
        IMVideoEnvironment.getInstance().ensureInit(context);
        ImageDefaults.getInstance().init(context);
        ImageManagerGlobals.mapiService = mapiService;
        DPNetworkVideoView.mapiService = mapiService;
        ImageDefaults.getInstance().setMapiService(mapiService);
    }

}
