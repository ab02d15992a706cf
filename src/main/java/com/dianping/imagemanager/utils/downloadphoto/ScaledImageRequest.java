/*
 * Request for a scaled image that carries a scale factor. Its cache key combines URL, height and
 * the decode-disabled bit, while its hashed key is always null. Builder sets the default flag mask
 * and exposes size, scale, priority, processor and flags.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.BitmapProcessor;
import com.dianping.imagemanager.utils.ImageUri;

public class ScaledImageRequest extends BaseImageRequest {
    private int scale;

    static {
        com.meituan.android.paladin.b.a("ee3f84dabe7268d088b60a9c58d9040d");
    }

    private ScaledImageRequest(ImageUri imageUri) {
        super(imageUri);
    }

    @Override
    protected void buildProcessedKey() {
        this.processedKey = processor == null ? getUrl() : getUrl() + '_' + processor.getKey();
    }

    @Override
    protected void buildHashedKey() {
        // Always null, so getHashedKey rebuilds it on every call.
        this.hashedKey = null;
    }

    @Override
    protected void buildCacheKey() {
        // Width and scale do not enter the key. For example, "a.jpg" at height 300 with the
        // default mask gives "a.jpg_300_true".
        this.cacheKey = getUrl() + '_' + height + '_' + isDecodeDisabled();
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public static class Builder {
        private final ScaledImageRequest request;

        public Builder(String url) {
            this(new ImageUri(url));
        }

        public Builder(ImageUri imageUri) {
            request = new ScaledImageRequest(imageUri);
            request.setFlags(-433);
        }

        public Builder setHeight(int height) {
            request.setHeight(height);
            return this;
        }

        public Builder setScale(int scale) {
            request.setScale(scale);
            return this;
        }

        public Builder setWidth(int width) {
            request.setWidth(width);
            return this;
        }

        public Builder setPriority(int priority) {
            request.setPriority(priority);
            return this;
        }

        public Builder setProcessor(BitmapProcessor processor) {
            request.setProcessor(processor);
            return this;
        }

        public Builder setFlags(int flags) {
            request.setFlags(flags);
            return this;
        }

        public ScaledImageRequest build() {
            return request;
        }
    }
}
