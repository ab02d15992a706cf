/*
 * Describes one image load: target size, priority, processor, cache bucket, expiry, and a bit mask
 * of flags that the is-methods read. Subclasses supply how the processed, hashed and cache keys
 * are built. The getters build each key lazily on first access and keep it afterwards.
 * Cancellation, cache readability and a RequireState value are stored here for the loading code to
 * set and read.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.utils.BitmapProcessor;
import com.dianping.imagemanager.utils.ImageUri;

public abstract class BaseImageRequest {
    protected int width;
    protected int height;

    /**
     * Stays -1 until a caller assigns a priority.
     */
    protected int priority = -1;
    protected String processedKey;
    protected String hashedKey;
    protected String cacheKey;
    protected BitmapProcessor processor;
    protected long expiry;
    protected CacheBucket cacheBucket;
    private int flags;
    protected boolean preview;

    private boolean cancelled = false;
    private boolean cacheReadable = true;

    public enum RequireState {
        INIT,
        SUBMITTED,
        PENDING,
        SUCCEED,
        FAILED,
        CANCELED,
    }

    private RequireState state = RequireState.INIT;
    private ImageUri imageUri;

    public BaseImageRequest(ImageUri imageUri) {
        this.imageUri = imageUri;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setProcessor(BitmapProcessor processor) {
        this.processor = processor;
    }

    public BitmapProcessor getProcessor() {
        return processor;
    }

    /**
     * Non-expiring requests report 0, so a stored expiry is ignored unless bit 2 is set.
     */
    public long getExpiry() {
        return isExpiring() ? expiry : 0;
    }

    public CacheBucket getCacheBucket() {
        return cacheBucket;
    }

    public String getUrl() {
        return imageUri.getOriginalUri();
    }

    public ImageUri getImageUri() {
        return imageUri;
    }

    /**
     * Built once only: processor or size changes made after the first call are not reflected, so
     * configure the request before reading any key.
     */
    public String getProcessedKey() {
        if (processedKey == null) {
            buildProcessedKey();
        }
        return processedKey;
    }

    protected abstract void buildProcessedKey();

    /**
     * A subclass that builds null gets rebuilt on every call, because null is what triggers the
     * build.
     */
    public String getHashedKey() {
        if (hashedKey == null) {
            buildHashedKey();
        }
        return hashedKey;
    }

    protected abstract void buildHashedKey();

    public String getCacheKey() {
        if (cacheKey == null) {
            buildCacheKey();
        }
        return cacheKey;
    }

    protected abstract void buildCacheKey();

    /**
     * Enabling clears bit 4 and disabling sets it. A later setFlags call replaces the whole mask,
     * including this bit.
     */
    public void setDiskCacheEnabled(boolean isDiskCacheEnabled) {
        if (isDiskCacheEnabled) {
            flags = flags &~ 4;
        } else {
            flags = flags | 4;
        }
    }

    public void setCacheBucket(CacheBucket cacheBucket) {
        this.cacheBucket = cacheBucket;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * True when any bit of the given mask is set in flags.
     */
    protected boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public boolean isLocalOnly() {
        return hasFlag(1);
    }

    public boolean isExpiring() {
        return hasFlag(2);
    }

    /**
     * Inverted: the memory cache is allowed unless bit 0x40 is set.
     */
    public boolean isMemoryCacheAllowed() {
        return !hasFlag(0x40);
    }

    public boolean isForceRefresh() {
        return hasFlag(0x80);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCacheReadable() {
        return cacheReadable;
    }

    public void setCacheReadable(boolean cacheReadable) {
        this.cacheReadable = cacheReadable;
    }

    public boolean isDecodeDisabled() {
        return hasFlag(0x400);
    }

    public boolean isPreview() {
        return preview;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "@" + getUrl();
    }
    
    /**
     * No transition is checked, so any state may follow any other.
     */
    public void setState(RequireState state) {
        this.state = state;
    }

    public RequireState getState() {
        return state;
    }

}
