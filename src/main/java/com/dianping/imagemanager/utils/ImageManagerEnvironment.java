/*
 * Static settings shared by the image and video modules. They include upload channel constants,
 * the module start time, the MApiService stored by ImageManagerInitHelper, and defaults for
 * showing images over mobile data, sizing the memory cache and bounding decode size.
 */
package com.dianping.imagemanager.utils;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.paladin.b;

/**
 * 图片/视频模块初始化环境
 * 已经废弃，保留仅用于兼容
 */
@Deprecated
public class ImageManagerEnvironment {
    static {
        b.a("38f92926a88a8e4383dd7ccc241dd73c");
    }
    /**
     * 图片下载通道：QCloud
     */
    @Deprecated
    public static final int DOWNLOAD_CHANNEL_QCLOUD = 1;

    /**
     * 图片上传通道：MT
     */
    public static final int UPLOAD_CHANNEL_MT = 0;

    /**
     * 图片上传通道：QCloud
     */
    public static final int UPLOAD_CHANNEL_QCLOUD = 1;

    /**
     * 模块初始化开始时间
     */
    public static final long INIT_TIME_MILLS = System.currentTimeMillis();

    /**
     * 使用Mapi Service
     */
    public static MApiService mapiService;

    /**
     * 是否允许使用移动数据显示图片，默认允许
     */
    public static boolean showImageUsingMobileData = true;

    /**
     * 内存缓存大小的分母：缓存约为 最大堆内存 / lruSizeDenominator
     */
    public static int lruSizeDenominator = 8;

    /**
     * App 默认图片尺寸（未指定宽高时解码的上限，0 为不限）
     */
    public static int defaultImageWidth;
    public static int defaultImageHeight;

}
