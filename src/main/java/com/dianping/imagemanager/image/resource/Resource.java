/*
 * Holds a value with a use count and tells a bound listener when the count goes from 0 to 1 and
 * from 1 back to 0. bind must run before acquire or release, because both lock on the listener and
 * then on this, always in that order.
 */
package com.dianping.imagemanager.image.resource;

public class Resource<Z> {
    static {
        com.meituan.android.paladin.b.a("79e3d3c82f1557827b6448ffb3f5e9d7");
    }

    protected final Z value;
    /**
     * Counts acquire calls not yet matched by release; release refuses at zero, so it never goes
     * negative.
     */
    protected int acquiredCount;
    protected String key;
    protected ResourceListener listener;

    public Resource(Z value) {
        this.value = value;
    }

    public Z getValue() {
        return this.value;
    }

    public synchronized void bind(String key, ResourceListener listener) {
        this.key = key;
        this.listener = listener;
    }

    public void acquire() {
        // If bind was never called the listener is null, and synchronizing on it throws
        // NullPointerException.
        synchronized (listener) {
            synchronized (this) {
                ++acquiredCount;
                // Only the first acquire notifies, so three acquires in a row fire onAcquired
                // once.
                if (acquiredCount == 1) {
                    listener.onAcquired(key, this);
                }
            }
        }
    }

    public void release() {
        synchronized (listener) {
            synchronized (this) {
                if (acquiredCount <= 0) {
                    throw new IllegalStateException("Cannot release a recycled or not yet acquired resource");
                }
                --acquiredCount;
                // When the count returns to 0 onReleased fires, and a later acquire fires
                // onAcquired again.
                if (acquiredCount == 0) {
                    listener.onReleased(key, this);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "key=" + key + " acquired=" + acquiredCount;
    }

    public interface ResourceListener<W extends Resource<?>> {
        void onAcquired(String key, W res);

        void onReleased(String key, W res);
    }
}
