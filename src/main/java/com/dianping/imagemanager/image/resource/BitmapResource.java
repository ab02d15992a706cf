/*
 * Wraps a Bitmap as a reference-counted Resource and adds its cache bucket, a cacheable flag and a
 * width and height kept apart from the bitmap. The byte size is measured once, at construction.
 */
package com.dianping.imagemanager.image.resource;

import android.graphics.Bitmap;
import android.os.Build;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.utils.CodeLogUtils;

public class BitmapResource extends Resource<Bitmap> {
    static {
        com.meituan.android.paladin.b.a("eca414d202897c60b2726e8bf304caad");
    }

    private CacheBucket bucket;
    private boolean cacheable;
    private int width;
    private int height;
    private int byteCount;

    public BitmapResource(Bitmap wrappedBitmap, CacheBucket bucket, boolean cacheable, int width, int height) {
        super(wrappedBitmap);
        this.bucket = bucket;
        this.cacheable = cacheable;
        this.width = width;
        this.height = height;
        if (wrappedBitmap != null) {
            // A live bitmap, or any bitmap below API 26 (O), is measured with getByteCount. A
            // recycled one on O or later is measured as row bytes times height, so 400 row bytes
            // by 300 rows gives 120000.
            if (!wrappedBitmap.isRecycled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                byteCount = wrappedBitmap.getByteCount();
            } else {
                byteCount = wrappedBitmap.getRowBytes() * wrappedBitmap.getHeight();
            }
        } else {
            // A null bitmap leaves byteCount at 0 and is only logged; the object is still built.
            CodeLogUtils.e(BitmapResource.class, "null_wrap_bitmap", "Bitmap to wrap is null!!");
        }
    }

    public CacheBucket getBucket() {
        return bucket;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Only the recorded dimensions change; byteCount and the wrapped bitmap stay as they were.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getByteCount() {
        return byteCount;
    }
}
