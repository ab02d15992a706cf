/*
 * Reference-counts a shared resource and tells a listener, together with the stored key, when the
 * count first rises from zero and when it falls back to zero. setResourceListener must run before
 * acquire or release, because both of them synchronize on the listener, and synchronizing on null
 * throws NullPointerException.
 */
package com.dianping.imagemanager.image.resource;

import com.meituan.android.paladin.b;

public class ResourceWrapper<Z> {

    protected final Z resource;
    protected String key;
    protected ResourceListener listener;

    protected int acquired;

    static {
        b.a("79e3d3c82f1557827b6448ffb3f5e9d7");
    }

    public ResourceWrapper(Z resource) {
        this.resource = resource;
    }

    public Z getResource() {
        return resource;
    }

    public synchronized void setResourceListener(String key, ResourceListener listener) {
        this.key = key;
        this.listener = listener;
    }

    /**
     * Both methods lock the listener first and then this object, and they fire callbacks while
     * holding both locks. Acquiring twice and then releasing once leaves the count at 1, with no
     * release callback.
     */
    public void acquire() {
        synchronized (listener) {
            synchronized (this) {
                acquired++;
                if (acquired == 1) {
                    listener.onResourceAcquired(key, this);
                }
            }
        }
    }

    public void release() {
        synchronized (listener) {
            synchronized (this) {
                // Releasing at zero throws rather than letting the count go negative.
                if (acquired <= 0) {
                    throw new IllegalStateException("Cannot release a recycled or not yet acquired resource");
                }
                acquired--;
                if (acquired == 0) {
                    listener.onResourceReleased(key, this);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "key=" + key + " acquired=" + acquired;
    }

    public interface ResourceListener<W extends ResourceWrapper<?>> {
        void onResourceAcquired(String key, W resource);

        void onResourceReleased(String key, W resource);
    }
}
