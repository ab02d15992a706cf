/*
 * Result of one image load. It holds a success flag with either a content type or an error code.
 * It carries what was loaded: a bitmap via its resource wrapper, animated bytes and a decoder, or
 * a raw file path. It also records the source, image type, file size, download time and sizes.
 * Setters return this for chaining. A bitmap can be set only through setBitmapResourceWrapper,
 * which also refreshes width and height. replaceDecodedBitmap swaps in a new wrapper that keeps
 * the old one's bucket, animated flag and origin size.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.imagemanager.animated.DPAnimatedImageDecoder;
import com.dianping.imagemanager.image.resource.BitmapResourceWrapper;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.meituan.android.paladin.b;

import java.io.File;

/**
 * 图片加载完整封装
 */
public class DownloadContent {

    /**
     * 加载来源
     */
    public static final int SOURCE_MEMORY_CACHE = 0; // 内存
    public static final int SOURCE_DISK_FILE = 1; // 磁盘
    public static final int SOURCE_NETWORK = 2; // 网络
    public static final int SOURCE_ASSET = 3; // Asset
    public static final int SOURCE_UNKNOWN = -1; //未知
    /**
     * 加载资源类型
     */
    public static final int TYPE_IMAGE_DEFAULT = -1; // 待定
    public static final int TYPE_IMAGE = 0; // 图片（Bitmap）
    public static final int TYPE_GIF = 1; // GIF (gif文件原文件)
    public static final int TYPE_ANIMATED_WEBP = 2; // Animated WebP(动态webp文件原文件)
    public static final int TYPE_VIDEO = 3; // 视频（视频文件）
    /**
     * getPayload treats this type like video and returns the raw file path.
     */
    public static final int TYPE_FILE = 4;
    /**
     * 原始宽高
     */
    public int originalWidth;
    public int originalHeight;
    /**
     * Public width and height are overwritten from the bitmap each time a non-null bitmap is set.
     * Otherwise they keep whatever a caller assigned.
     */
    public int width;
    public int height;

    private boolean isSucceed;
    /**
     * Stays 0 for successful content.
     */
    private int errorCode;
    /**
     * On failure this keeps its int default of 0, so getType reports TYPE_IMAGE even for failed
     * content.
     */
    private int contentType;
    private Bitmap decodedBitmap;
    private BitmapResourceWrapper bitmapResourceWrapper;
    private byte[] animatedImageData; // 动图原始数据
    private DPAnimatedImageDecoder animatedImageDecoder; // 动图解码器
    private int source = SOURCE_UNKNOWN; // 加载来源
    private String rawFilePath; // 经过下载后图片文件本地路径
    private long rawFileSize;// 经过下载后图片文件文件长度
    private ImageTypeHelper.ImageType imageType = ImageTypeHelper.ImageType.UNKNOWN; // 图片类型
    private long downloadTimeCost; // 下载图片耗时

    static {
        b.a("d4fc3c56a49c43b2dd33795365e631f8");
    }

    /**
     * Deprecated, DO NOT use this API.
     */
    @Deprecated
    public Object getPayload() {
        // TYPE_IMAGE_DEFAULT also returns the bitmap, and any unknown type falls through to the
        // raw file path.
        switch (contentType) {
            case TYPE_IMAGE_DEFAULT:
            case TYPE_IMAGE:
                return decodedBitmap;
            case TYPE_GIF:
            case TYPE_ANIMATED_WEBP:
                return animatedImageData;
            case TYPE_FILE:
            case TYPE_VIDEO:
            default:
                return rawFilePath;
        }
    }

    /**
     * The int is read as a content type on success and as an error code on failure. Example:
     * (true, TYPE_GIF) gives contentType 1, and (false, 5) gives errorCode 5 with contentType left
     * at 0.
     */
    public DownloadContent(boolean isSucceed, int payloadType) {
        this.isSucceed = isSucceed;
        if (isSucceed) {
            contentType = payloadType;
        } else {
            errorCode = payloadType;
        }
    }

    /**
     * Same as (false, errorCode).
     */
    public DownloadContent(int errorCode) {
        this.errorCode = errorCode;
        isSucceed = false;
    }


    public int getType() {
        return contentType;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public DownloadContent setContentSource(int source) {
        this.source = source;
        return this;
    }

    public int getContentSource() {
        return source;
    }

    /**
     * 设置下载后图片文件本地路径
     */
    public DownloadContent setRawFilePath(String rawFilePath) {
        // The size is read only when the path names an existing regular file. Otherwise any
        // earlier rawFileSize stays, and calling setRawFileSize afterwards overrides what was read
        // here.
        this.rawFilePath = rawFilePath;
        if (!TextUtils.isEmpty(rawFilePath)) {
            File file = new File(rawFilePath);
            if (file.exists() && file.isFile()) {
                rawFileSize = file.length();
            }
        }
        return this;
    }

    public DownloadContent setRawFileSize(long rawFileSize) {
        this.rawFileSize = rawFileSize;
        return this;
    }

    public long getRawFileSize() {
        return rawFileSize;
    }

    public String getRawFilePath() {
        return rawFilePath;
    }

    /**
     * 替换解码图片
     */
    public DownloadContent replaceDecodedBitmap(Bitmap decodedBitmap) {
        // Does nothing when the bitmap is unchanged or no wrapper is set yet, so
        // setBitmapResourceWrapper must be called first.
        if (decodedBitmap != this.decodedBitmap && bitmapResourceWrapper != null) {
            // Bucket, animated flag and origin size are copied from the old wrapper, so only the
            // bitmap changes.
            BitmapResourceWrapper newWrapper = new BitmapResourceWrapper(decodedBitmap, bitmapResourceWrapper.getPrimaryCacheBucket(),
                    bitmapResourceWrapper.isSrcAnimatedImage(), bitmapResourceWrapper.getOriginWidth(), bitmapResourceWrapper.getOriginHeight());
            setBitmapResourceWrapper(newWrapper);
        }
        return this;
    }

    /**
     * 设置解码图片
     *
     * @param decodedBitmap bitmap
     * @return DownloadContent实体
     */
    private DownloadContent setDecodedBitmap(Bitmap decodedBitmap) {
        // A null bitmap clears this field but leaves width and height as they were.
        this.decodedBitmap = decodedBitmap;
        if (decodedBitmap != null) {
            width = decodedBitmap.getWidth();
            height = decodedBitmap.getHeight();
        }
        return this;
    }


    public Bitmap getDecodedBitmap() {
        return decodedBitmap;
    }

    public BitmapResourceWrapper getBitmapResourceWrapper() {
        return bitmapResourceWrapper;
    }

    /**
     * The wrapper must not be null, because its getResource() is called at once. The wrapper's
     * bitmap becomes the decoded bitmap.
     */
    public DownloadContent setBitmapResourceWrapper(BitmapResourceWrapper bitmapResourceWrapper) {
        this.bitmapResourceWrapper = bitmapResourceWrapper;
        setDecodedBitmap(bitmapResourceWrapper.getResource());
        return this;
    }


    /**
     * 设置动图解码器
     *
     * @param decoder DPAnimatedImageDecoder
     * @return DownloadContent实体
     */
    public DownloadContent setAnimatedImageDecoder(DPAnimatedImageDecoder decoder) {
        animatedImageDecoder = decoder;
        return this;
    }

    /**
     * 获取动图解码器
     *
     * @return DPAnimatedImageDecoder
     */
    public DPAnimatedImageDecoder getAnimatedImageDecoder() {
        return animatedImageDecoder;
    }

    /**
     * 设置动图的字节流信息
     *
     * @param gifBytes 动图的字节流信息
     * @return DownloadContent实体
     */
    public DownloadContent setAnimatedImageData(byte[] gifBytes) {
        // The array is stored as given, so later changes by the caller show through.
        animatedImageData = gifBytes;
        return this;
    }

    /**
     * 获取动图的字节流信息
     *
     * @return 动图的字节流信息
     * @see #setAnimatedImageData
     */
    public byte[] getAnimatedImageData() {
        return animatedImageData;
    }

    public DownloadContent setImageType(ImageTypeHelper.ImageType imageType) {
        this.imageType = imageType;
        return this;
    }

    public ImageTypeHelper.ImageType getImageType() {
        return this.imageType;
    }

    public long getDownloadTimeCost() {
        return downloadTimeCost;
    }

    public DownloadContent setDownloadTimeCost(long downloadTimeCost) {
        this.downloadTimeCost = downloadTimeCost;
        return this;
    }
}
