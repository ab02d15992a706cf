/*
 * Tracks bitmap resources that are in use through weak references keyed by string. Each reference
 * keeps its own strong copy of the bitmap, bucket, flags and size. When the garbage collector
 * clears the wrapper, the bitmap can be rewrapped and handed to the listener's onReleased. A
 * dedicated background thread waits on the reference queue for those clearings. A lookup that
 * finds a cleared reference does the same cleanup at once.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.resource.BitmapResource;
import com.dianping.imagemanager.image.resource.Resource;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 持有正在使用的资源的弱引用，被回收的资源交还给listener
 */

class ActiveResources {
    /**
     * Holds at most one reference per key; replacing or removing an entry releases the old
     * reference.
     */
    final Map<String, ResourceWeakReference> activeResources = new HashMap();
    /**
     * The collector enqueues a ResourceWeakReference here once its BitmapResource is no longer
     * strongly reachable.
     */
    private final ReferenceQueue<BitmapResource> resourceQueue = new ReferenceQueue<>();
    private Resource.ResourceListener listener;

    /**
     * Single low-priority thread whose only task is the endless cleanReferenceQueue loop.
     */
    private final Executor cleanupExecutor =
            Executors.newSingleThreadExecutor(
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull final Runnable r) {
                            return new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            android.os.Process.setThreadPriority(
                                                    android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                            r.run();
                                        }
                                    },
                                    "dpimage-active-resources");
                        }
                    });

    static {
        com.meituan.android.paladin.b.a("a9cd711f3ea6fc8f79b833c5253b0392");
    }

    ActiveResources() {
        // Started at construction and never returns, so it permanently occupies the executor's
        // only thread.
        cleanupExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        cleanReferenceQueue();
                    }
                });
    }

    void setListener(Resource.ResourceListener listener) {
        // Locks the listener and then this object, the same order cleanupResource uses, so the two
        // cannot deadlock. The listener must be set before any cleanup runs, because cleanup
        // synchronizes on it.
        synchronized (listener) {
            synchronized (ActiveResources.this) {
                this.listener = listener;
            }
        }
    }

    /**
     * Returns the map's values view, not a copy.
     */
    synchronized Collection<ResourceWeakReference> getResourceValues() {
        return activeResources.values();
    }


    public synchronized void activate(String key, BitmapResource resource) {
        ResourceWeakReference weak = new ResourceWeakReference(key, resource, resourceQueue);
        ResourceWeakReference removed = activeResources.put(key, weak);
        if (removed != null) {
            // Release keeps the replaced reference from later passing its bitmap to the listener.
            removed.release();
        }
    }

    public synchronized void deactivate(String key) {
        ResourceWeakReference removed = activeResources.remove(key);
        if (removed != null) {
            removed.release();
        }
    }

    @Nullable
    public BitmapResource get(String key) {
        ResourceWeakReference resourceWeakReference;
        synchronized (this) {
            resourceWeakReference = activeResources.get(key);
        }
        if (resourceWeakReference == null) {
            return null;
        }

        BitmapResource active = resourceWeakReference.get();
        // The wrapper was collected but the queue has not yet been drained, so cleanup runs now
        // and the caller gets null.
        if (active == null) {
            cleanupResource(resourceWeakReference);
        }
        return active;
    }


    void cleanReferenceQueue() {
        while (true) {
            try {
                // Blocks until the collector enqueues a reference.
                ResourceWeakReference ref = (ResourceWeakReference) resourceQueue.remove();
                cleanupResource(ref);
            } catch (InterruptedException e) {
                // 可能由于Thread.currentThread().interrupt()调用
                Thread.currentThread().interrupt();
            }
        }
    }

    void cleanupResource(@NonNull ResourceWeakReference ref) {
        synchronized (listener) {
            synchronized (ActiveResources.this) {
                activeResources.remove(ref.key);
                // A released reference has its bitmap nulled, so only its map entry is dropped and
                // the listener is not called.
                if (ref.bitmap == null) {
                    return;
                }
                // Built from the copies taken at activation, because the original wrapper is
                // already unreachable.
                BitmapResource recycled = new BitmapResource(ref.bitmap, ref.bucket, ref.cacheable, ref.width, ref.height);
                // 绑定monitor
                recycled.bind(ref.key, listener);
                listener.onReleased(ref.key, recycled);
            }
        }
    }

    /**
     * Weak reference to the wrapper plus strong copies of its contents, so the bitmap outlives the
     * wrapper it was taken from.
     */
    static final class ResourceWeakReference extends WeakReference<BitmapResource> {
        final String key;
        CacheBucket bucket;
        boolean cacheable;
        int width;
        int height;

        @Nullable
        Bitmap bitmap;

        ResourceWeakReference(
                @NonNull String key,
                @NonNull BitmapResource r,
                @NonNull ReferenceQueue<BitmapResource> queue) {
            super(r, queue);
            this.key = key;
            this.bucket = r.getBucket();
            this.cacheable = r.isCacheable();
            this.width = r.getWidth();
            this.height = r.getHeight();
            this.bitmap = r.getValue();
        }

        /**
         * Nulls the bitmap and clears the referent; cleanupResource then skips the listener for
         * this reference.
         */
        void release() {
            bitmap = null;
            clear();
        }
    }
}
