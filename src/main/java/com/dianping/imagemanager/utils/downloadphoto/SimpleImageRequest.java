/*
 * Plain request whose cache key is the URL alone and whose hashed key is always null. As a result,
 * requests for one URL share a cache key whatever their size or processor. Builder takes only an
 * ImageUri, sets the default flag mask, and returns the same instance from build.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.BitmapProcessor;
import com.dianping.imagemanager.utils.ImageUri;

public class SimpleImageRequest extends BaseImageRequest {
    static {
        com.meituan.android.paladin.b.a("74ff388ccb5b38e828545344e9f3e097");
    }

    private SimpleImageRequest(ImageUri imageUri) {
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
        // For example, "a.jpg" gives "a.jpg", with no size or flag suffix.
        this.cacheKey = getUrl();
    }

    public static class Builder {
        private final SimpleImageRequest request;

        public Builder(ImageUri imageUri) {
            request = new SimpleImageRequest(imageUri);
            request.setFlags(-433);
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

        public SimpleImageRequest build() {
            return request;
        }
    }

    
}
