/*
 * Tracks bitmaps that are currently in use, keyed by string, through weak references to their
 * wrappers, while keeping strong references to the bitmaps themselves. activate stores a new
 * reference and resets any reference it replaces, deactivate removes and resets one, and get
 * returns the wrapper only while it has not been collected. A single background thread blocks on
 * the reference queue. When a wrapper is collected, cleanupActiveReference drops the map entry,
 * rewraps the kept bitmap with its saved metadata and hands it to the listener through
 * onResourceReleased. Cleanup locks on the listener and then on this cache, so a listener must be
 * set first.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.resource.BitmapResourceWrapper;
import com.dianping.imagemanager.image.resource.ResourceWrapper;
import com.meituan.android.paladin.b;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 管理所有活跃的资源：当前被Target引用的Bitmap
 * ResourceWeakReference以弱引用持有BitmapWrapper，同时持有其中Bitmap的强引用，
 * 移除时必须通过reset清除resource字段。
 * 当BitmapWrapper被GC回收后，通过监听器将Bitmap转入LRU缓存
 */
class ActiveResourceCache {

    /**
     * Key to live reference; activate, deactivate, get and cleanup touch it only under this
     * object's lock.
     */
    final Map<String, ResourceWeakReference> activeResources = new HashMap<>();

    /*
     * BitmapResourceWrapper被GC回收后，其弱引用会进入该队列
     */
    private final ReferenceQueue<BitmapResourceWrapper> resourceReferenceQueue;

    /**
     * Receives the rewrapped bitmaps after their wrappers are collected. It is also the outer lock
     * during cleanup, so the lock order is listener first, then this cache.
     */
    private ResourceWrapper.ResourceListener listener;

    /**
     * Single-thread executor that hosts the endless queue-draining loop started in the
     * constructor; its thread runs at background priority under a fixed name.
     */
    private final Executor monitorClearedResourcesExecutor;

    /**
     * Last computed byte total, refreshed only when getActiveResourceMemoryUsage is asked to
     * calculate; 0 until then.
     */
    private long activeResourceUsage;

    static {
        b.a("a9cd711f3ea6fc8f79b833c5253b0392");
    }

    ActiveResourceCache() {
        this.resourceReferenceQueue = new ReferenceQueue<>();
        monitorClearedResourcesExecutor = Executors.newSingleThreadExecutor(
                new ThreadFactory() {
                    @Override
                    public Thread newThread(@NonNull final Runnable r) {
                        return new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The priority is set inside the wrapped runnable, so it applies
                                // to the new thread itself rather than to the thread that creates
                                // it.
                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                r.run();
                            }
                        }, "dpimage-active-resources");

                    }
                });
        // The submitted task never returns, so the executor's only thread stays dedicated to
        // draining the queue for the life of this cache.
        monitorClearedResourcesExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        cleanReferenceQueue();
                    }
                });
    }

    void setListener(ResourceWrapper.ResourceListener listener) {
        // Takes the locks in the same order as cleanupActiveReference (listener, then this), so
        // the two methods cannot deadlock against each other.
        synchronized (listener) {
            synchronized (this) {
                this.listener = listener;
            }
        }
    }

    synchronized Collection<ResourceWeakReference> createSnapshot() {
        return activeResources.values();
    }

    //将BitmapWrapper激活
    public synchronized void activate(String key, BitmapResourceWrapper value) {
        // Building the reference copies the wrapper's bitmap and metadata, so the bitmap stays
        // reachable even after the wrapper itself is collected.
        ResourceWeakReference toPut = new ResourceWeakReference(key, value, resourceReferenceQueue);
        ResourceWeakReference removed = activeResources.put(key, toPut);

        if (removed != null) {
            // Resetting the displaced reference drops its bitmap, so if cleanup ever processes it,
            // nothing is handed to the listener.
            removed.reset();
        }
    }

    public synchronized void deactivate(String key) {
        ResourceWeakReference removed = activeResources.remove(key);
        if (removed != null) {
            removed.reset();
        }
    }

    //从弱引用中获取BitmapWrapper
    @Nullable
    public BitmapResourceWrapper get(String key) {
        ResourceWeakReference activeRef;
        // Only the map lookup is locked. Dereferencing the weak reference happens outside the
        // lock, and cleanup takes its own locks.
        synchronized (this) {
            activeRef = activeResources.get(key);
        }
        BitmapResourceWrapper active = null;
        if (activeRef == null) {
            return null;
        } else {
            active = activeRef.get();
            //BitmapWrapper已被回收则移除
            if (active == null) {
                // A null referent means the wrapper was collected before the queue thread reached
                // it, so the same cleanup runs here and the method returns null.
                cleanupActiveReference(activeRef);
            }
            return active;
        }
    }

    /**
     * Blocks in remove() until the garbage collector enqueues a reference, then cleans it up. An
     * interrupt only sets the flag again, and the loop keeps running.
     */
    void cleanReferenceQueue() {
        while (true) {
            try {
                cleanupActiveReference((ResourceWeakReference) resourceReferenceQueue.remove());
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }
    }

    void cleanupActiveReference(@NonNull ResourceWeakReference ref) {
        synchronized (listener) {
            synchronized (this) {
                // The entry is removed by key in every case, before checking whether a bitmap is
                // still held.
                activeResources.remove(ref.key);

                // A reset reference (deactivated or replaced) holds no bitmap, so nothing is
                // passed on.
                if (ref.resource == null) {
                    return;
                }
                //用保存的Bitmap和关键信息重新包装
                BitmapResourceWrapper newResource = new BitmapResourceWrapper(ref.resource, ref.primaryCacheBucket,
                        ref.isSourceAnimated, ref.originWidth, ref.originHeight);
                // The new wrapper gets the same key and listener, so its own acquire and release
                // events reach that listener.
                newResource.setResourceListener(ref.key, listener);
                //弱引用已死，删除，通知监听器插入LRU缓存
                listener.onResourceReleased(ref.key, newResource);
            }
        }
    }

    /**
     * When asked to calculate, sums the bytes of every bitmap whose wrapper is still reachable and
     * stores the total; otherwise it returns the stored figure. Example: two live 100x100
     * ARGB_8888 bitmaps give 2 × 40,000 = 80,000 bytes.
     */
    public synchronized long getActiveResourceMemoryUsage(boolean shouldCalculateImmediate) {
        if (shouldCalculateImmediate) {
            long usage = 0;
            for (ResourceWeakReference resourceWeakReference : activeResources.values()) {
                BitmapResourceWrapper wrapper = resourceWeakReference == null ? null : resourceWeakReference.get();
                if (wrapper == null || wrapper.getResource() == null) {
                    continue;
                }

                Bitmap bitmap = wrapper.getResource();
                // For a recycled bitmap on API 26 and above, the size is taken as rowBytes ×
                // height instead of getByteCount.
                if (bitmap.isRecycled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    usage += bitmap.getRowBytes() * bitmap.getHeight();
                } else {
                    usage += bitmap.getByteCount();
                }
            }

            activeResourceUsage = usage;
        }

        return activeResourceUsage;
    }

    public int getActiveResourceCount() {
        return activeResources.size();
    }

    /**
     * A weak reference that also copies the wrapper's bitmap and metadata, so that the bitmap of a
     * collected wrapper can be rewrapped later. The collector places it on the shared queue once
     * the wrapper is gone.
     */
    static final class ResourceWeakReference extends WeakReference<BitmapResourceWrapper> {
        final String key;

        //保存该Bitmap的引用，防止被GC
        @Nullable
        Bitmap resource;

        //关键信息
        CacheBucket primaryCacheBucket;
        boolean isSourceAnimated;
        int originWidth;
        int originHeight;


        ResourceWeakReference(@NonNull String key, @NonNull BitmapResourceWrapper referent,
                              @NonNull ReferenceQueue<BitmapResourceWrapper> queue) {
            super(referent, queue);
            this.key = key;

            //保存关键信息
            this.primaryCacheBucket = referent.getPrimaryCacheBucket();
            this.isSourceAnimated = referent.isSrcAnimatedImage();
            this.originWidth = referent.getOriginWidth();
            this.originHeight = referent.getOriginHeight();
            this.resource = referent.getResource();
        }

        /**
         * After reset, get() returns null and cleanup finds no bitmap, so the reference is treated
         * as empty.
         */
        void reset() {
            resource = null;
            clear();
        }
    }
}
