/*
 * Configures Universal Image Loader once at startup and then initialises its singleton with that
 * configuration. The setup covers default display options with one placeholder for loading, empty
 * and failed images, memory and disk caches of fixed size, and debug logs in debuggable builds.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.app.DeviceInfo;
import com.dianping.dppos.R;
import com.dianping.init.base.BaseInit;
import com.meituan.android.paladin.PaladinResources;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;

public class ImageLoaderInit extends BaseInit {

    static {
        PaladinResources.init("2fa0ee8f70b2d2c6638d653e1042fbc6");
    }

    @Override
    public void init(Application application) {
        super.init(application);
        //图片加载配置
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(PaladinResources.resolve(R.drawable.no_pic)) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(PaladinResources.resolve(R.drawable.no_pic)) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(PaladinResources.resolve(R.drawable.no_pic))  // 设置图片加载/解码过程中错误时候显示的图片
                .build() // 创建配置过的DisplayImageOption对象
                ;
        // The disk cache directory is the one the library's StorageUtils picks for this app.
        File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(application);
        // Thread priority NORM_PRIORITY - 2 = 5 - 2 = 3, below normal. Only one size of each image
        // is kept in memory, and the memory LRU is capped at 2 * 1024 * 1024 = 2,097,152 bytes.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(application)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024) // i.e. 2 Mb
                .diskCache(createDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .diskCacheFileCount(100)
                .defaultDisplayImageOptions(defaultOptions);
        // Verbose library logs are written only in debuggable builds.
        if (DeviceInfo.isDebuggable()) {
            builder.writeDebugLogs();
        }
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Builds an LRU disk cache of 50 * 1024 * 1024 = 52,428,800 bytes and at most 100 files, with
     * hash-code file names and no reserve directory. These are the same limits given to the
     * builder for its fallback cache.
     */
    private static com.nostra13.universalimageloader.cache.disc.DiskCache createDiskCache(File cacheDir) {
        try {
            return new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir, null,
                    new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator(),
                    50 * 1024 * 1024, 100);
        } catch (IOException e) {
            // null lets the builder create its default cache from diskCacheSize and diskCacheFileCount
            return null;
        }
    }

    @Override
    public String tag() {
        return "ImageLoaderInit";
    }
}
