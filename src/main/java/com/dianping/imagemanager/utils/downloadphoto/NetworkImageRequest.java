/*
 * Network request type whose keys all derive from the original URL. The processed key appends the
 * processor key, the hashed key is a URL hash, and the cache key appends the current expiry. It
 * adds a referer, a retry limit and a progressive flag. Instances are created only through
 * Builder, which fills in defaults before any caller setter runs.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.base.ImageConfig;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.utils.BitmapProcessor;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.UrlHasher;

public class NetworkImageRequest extends BaseImageRequest {
    private String referer;
    /**
     * Builder overwrites this default with ImageConfig's retryCount.
     */
    private int maxRetries = 1;
    private boolean progressive = false;

    static {
        com.meituan.android.paladin.b.a("e1312935627a4e8f6fae2115d5f5acc9");
    }

    private NetworkImageRequest(ImageUri imageUri) {
        super(imageUri);
    }

    @Override
    protected void buildProcessedKey() {
        // For example, URL "a.jpg" with processor key "blur" gives "a.jpg_blur"; without a
        // processor the key is the URL itself.
        this.processedKey = processor == null ? getUrl() : getUrl() + '_' + processor.getKey();
    }

    @Override
    protected void buildHashedKey() {
        // A null URL yields a null hash, which BaseImageRequest treats as not yet built.
        this.hashedKey = getUrl() == null ? null : UrlHasher.hash(getUrl());
    }

    @Override
    protected void buildCacheKey() {
        // getExpiry returns 0 unless bit 2 is set. With the default mask, "a.jpg" becomes
        // "a.jpg1296000000"; without bit 2 it becomes "a.jpg0".
        this.cacheKey = getUrl() + getExpiry();
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getReferer() {
        return referer;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public boolean isLocal() {
        // Reads bit 4, the same bit that setDiskCacheEnabled(false) sets.
        return hasFlag(4);
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public boolean isProgressive() {
        return progressive;
    }

    public static class Builder {
        private final NetworkImageRequest request;

        public Builder(String url) {
            this(new ImageUri(url));
        }

        public Builder(ImageUri imageUri) {
            request = new NetworkImageRequest(imageUri);
            // This is 15 days in milliseconds, 1,296,000,000, which still fits in an int before
            // widening to long.
            request.setExpiry(15 * 24 * 60 * 60 * 1000);
            // -433 has every bit set except 0x10, 0x20, 0x80 and 0x100, so bits 1, 2, 4, 0x40 and
            // 0x400 are on. A caller's setFlags replaces this whole mask.
            request.setFlags(-433);
            request.setMaxRetries(ImageConfig.getInstance().retryCount);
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

        public Builder setExpiry(long expiry) {
            request.setExpiry(expiry);
            return this;
        }

        public Builder setFlags(int flags) {
            request.setFlags(flags);
            return this;
        }

        public Builder setDiskCacheEnabled(boolean isDiskCacheEnabled) {
            request.setDiskCacheEnabled(isDiskCacheEnabled);
            return this;
        }

        public Builder setCacheBucket(CacheBucket cacheBucket) {
            request.setCacheBucket(cacheBucket);
            return this;
        }

        public Builder setReferer(String referer) {
            request.setReferer(referer);
            return this;
        }

        public Builder setProcessor(BitmapProcessor processor) {
            request.setProcessor(processor);
            return this;
        }

        public Builder setCancelled(boolean cancelled) {
            request.setCancelled(cancelled);
            return this;
        }

        public Builder setCacheReadable(boolean cacheReadable) {
            request.setCacheReadable(cacheReadable);
            return this;
        }

        /**
         * Assigned directly because the request has no setter for it.
         */
        public Builder setPreview(boolean preview) {
            request.preview = preview;
            return this;
        }

        public Builder setProgressive(boolean progressive) {
            request.progressive = progressive;
            return this;
        }

        /**
         * Returns the same instance each time, so later Builder calls still change an already
         * built request.
         */
        public NetworkImageRequest build() {
            return request;
        }
    }
}
