/*
 * Request that carries a tile size, with keys built the same way as ScaledImageRequest's. The
 * cache key comes from URL, height and the decode-disabled bit, and the hashed key is always null.
 * Builder sets the default flag mask before any caller values and returns the same instance from
 * build.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.BitmapProcessor;
import com.dianping.imagemanager.utils.ImageUri;

public class TiledImageRequest extends BaseImageRequest {
    private int tileSize;

    static {
        com.meituan.android.paladin.b.a("d1249514ac16c675c07a222a70120a2a");
    }

    private TiledImageRequest(ImageUri imageUri) {
        super(imageUri);
    }

    @Override
    protected void buildProcessedKey() {
        this.processedKey = processor == null ? getUrl() : getUrl() + '_' + processor.getKey();
    }

    @Override
    protected void buildHashedKey() {
        this.hashedKey = null;
    }

    @Override
    protected void buildCacheKey() {
        // tileSize and width are left out of the key, so requests differing only in them share a
        // key such as "a.jpg_512_true".
        this.cacheKey = getUrl() + '_' + height + '_' + isDecodeDisabled();
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    public int getTileSize() {
        return tileSize;
    }

    public static class Builder {
        private final TiledImageRequest request;

        public Builder(String url) {
            this(new ImageUri(url));
        }

        public Builder(ImageUri imageUri) {
            request = new TiledImageRequest(imageUri);
            // A caller's setFlags replaces this default mask entirely.
            request.setFlags(-433);
        }

        public Builder setTileSize(int tileSize) {
            request.setTileSize(tileSize);
            return this;
        }

        public Builder setHeight(int height) {
            request.setHeight(height);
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

        public TiledImageRequest build() {
            return request;
        }
    }
}
