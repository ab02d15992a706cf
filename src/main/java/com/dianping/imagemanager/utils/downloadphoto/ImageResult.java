/*
 * Carries the outcome of an image load: a success flag with either a result type or an error code,
 * plus a decoded bitmap or resource, animated image, raw bytes, file path and size, rotation,
 * image type and cache time. Setters return the instance so calls can be chained. The bitmap field
 * is written only through setResource, which also refreshes width and height from that bitmap.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.imagemanager.animated.AnimatedImage;
import com.dianping.imagemanager.image.resource.BitmapResource;
import com.dianping.imagemanager.utils.ImageTypeHelper;

import java.io.File;

public class ImageResult {
    private Bitmap bitmap;
    private BitmapResource resource;
    private AnimatedImage animatedImage;
    private byte[] bytes;
    public int width;
    public int height;
    public int originalWidth;
    public int originalHeight;
    private long fileSize;
    private long cacheTime;
    private String filePath;
    /**
     * Stays -1 until setRotation is called.
     */
    private int rotation = -1;
    private ImageTypeHelper.ImageType imageType = ImageTypeHelper.ImageType.UNKNOWN;
    private boolean succeed;
    private int code;
    private int type;

    static {
        com.meituan.android.paladin.b.a("d4fc3c56a49c43b2dd33795365e631f8");
    }

    /**
     * Builds a failure result; type stays 0.
     */
    public ImageResult(int code) {
        this.code = code;
        this.succeed = false;
    }

    /**
     * The second argument fills type on success and code on failure, so the other field keeps 0.
     */
    public ImageResult(boolean succeed, int result) {
        this.succeed = succeed;
        if (succeed) {
            this.type = result;
        } else {
            this.code = result;
        }
    }

    /**
     * Returns the bitmap, the bytes or the file path, depending on the result type.
     */
    @Deprecated
    public Object getData() {
        // Results built by the failure constructors keep type 0 and therefore return the bitmap
        // field here.
        switch (type) {
            case 0:
            case -1:
                return bitmap;
            case 1:
            case 2:
                return bytes;
            default:
                return filePath;
        }
    }

    public int getType() {
        return type;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public int getCode() {
        return code;
    }

    public int getRotation() {
        return rotation;
    }

    public ImageResult setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    /**
     * fileSize is refreshed only when the path names an existing regular file. For an empty, null
     * or missing path, the earlier size stays.
     */
    public ImageResult setFilePath(String filePath) {
        this.filePath = filePath;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                this.fileSize = file.length();
            }
        }
        return this;
    }

    public ImageResult setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Acts only when a resource is already set and the bitmap differs. It then wraps the new
     * bitmap in a BitmapResource with the old bucket, cacheability and size. With no resource set,
     * the call changes nothing.
     */
    public ImageResult setBitmap(Bitmap bitmap) {
        if (bitmap != this.bitmap && resource != null) {
            return setResource(new BitmapResource(bitmap, resource.getBucket(), resource.isCacheable(), resource.getWidth(), resource.getHeight()));
        }
        return this;
    }

    /**
     * A null bitmap clears the field but leaves the previous width and height in place.
     */
    private ImageResult applyBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        }
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public BitmapResource getResource() {
        return resource;
    }

    /**
     * The resource must not be null, because its value is read right away.
     */
    public ImageResult setResource(BitmapResource resource) {
        this.resource = resource;
        applyBitmap(resource.getValue());
        return this;
    }

    public ImageResult setAnimatedImage(AnimatedImage animatedImage) {
        this.animatedImage = animatedImage;
        return this;
    }

    public AnimatedImage getAnimatedImage() {
        return animatedImage;
    }

    public ImageResult setBytes(byte[] bytes) {
        this.bytes = bytes;
        return this;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public ImageResult setImageType(ImageTypeHelper.ImageType imageType) {
        this.imageType = imageType;
        return this;
    }

    public ImageTypeHelper.ImageType getImageType() {
        return imageType;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public ImageResult setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }
}
