/*
 * Wraps a decoded Bitmap for the memory cache. Alongside it the wrapper records the cache bucket
 * it belongs to, whether the source image is animated, the source width and height, and a byte
 * size. The size is measured once in the constructor, so later changes to the bitmap do not alter
 * what getByteCount returns.
 */
package com.dianping.imagemanager.image.resource;

import android.graphics.Bitmap;
import android.os.Build;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.meituan.android.paladin.b;

/**
 * 包装bitmap，同时记录每张图片的基础信息
 */
public class BitmapResourceWrapper extends ResourceWrapper<Bitmap> {

    private int byteCount;

    private CacheBucket primaryCacheBucket;

    //是否是一个动态图片，和当前是否在播放无关
    private boolean isSrcAnimated;

    //原图尺寸，解码前就已经确定
    private int originWidth;
    private int originHeight;

    static {
        b.a("eca414d202897c60b2726e8bf304caad");
    }

    public BitmapResourceWrapper(Bitmap bitmap, CacheBucket primaryCacheBucket, boolean srcAnimated, int originWidth, int originHeight) {
        super(bitmap);
        this.primaryCacheBucket = primaryCacheBucket;
        this.isSrcAnimated = srcAnimated;
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        // A null bitmap leaves byteCount at 0 and is only logged, so the wrapper is still built.
        if (bitmap != null) {
            // For a recycled bitmap on Android O or later, the size is row bytes times height:
            // 1600 bytes per row over 300 rows gives 480000. In every other case
            // Bitmap.getByteCount is used.
            if (bitmap.isRecycled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                byteCount = bitmap.getRowBytes() * bitmap.getHeight();
            } else {
                byteCount = bitmap.getByteCount();
            }
        } else {
            CodeLogUtils.e(BitmapResourceWrapper.class, "null_wrap_bitmap", "Bitmap to wrap is null!!");
        }
    }

    public CacheBucket getPrimaryCacheBucket() {
        return primaryCacheBucket;
    }

    public boolean isSrcAnimatedImage() {
        return isSrcAnimated;
    }

    public int getOriginWidth() {
        return originWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public void setOriginSize(int originWidth, int originHeight) {
        this.originWidth = originWidth;
        this.originHeight = originHeight;
    }

    public int getByteCount() {
        return byteCount;
    }
}
