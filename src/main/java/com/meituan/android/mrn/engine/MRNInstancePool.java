/*
 * Keeps one process-wide pool of MRNInstance objects and answers lookups that choose an instance
 * by bundle name and state, by bundle identity or by id. The pool is a single priority queue
 * ordered by last-used time. Every read and write locks on that queue, so lookups, creation and
 * removal from different threads never interleave. Each lookup scans the queue and returns the
 * first instance that matches, or null when none does.
 */
package com.meituan.android.mrn.engine;

import android.text.TextUtils;

import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.PaladinResources;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Queue;

public class MRNInstancePool {

    /**
     * Volatile, so the double-checked locking in getPool never hands out a partly built pool to
     * another thread.
     */
    private static volatile MRNInstancePool sInstance = null;

    private static final String TAG;

    /**
     * The capacity of 4 is only an initial size, and the queue grows as needed. The head is the
     * least recently used instance. A PriorityQueue iterator does not visit elements in sorted
     * order, so the scans below do not necessarily reach the oldest instance first.
     */
    private final Queue<MRNInstance> mInstancePool = new PriorityQueue<>(4, new Comparator<MRNInstance>() {
        @Override
        public int compare(MRNInstance o1, MRNInstance o2) {
            // Orders by ascending lastestUsedTime. For times 100 and 250 the result is -150, so
            // the instance used at 100 sorts first.
            return (int) (o1.lastestUsedTime - o2.lastestUsedTime);
        }
    });

    static {
        PaladinResources.register("5b58656fa03412538383a9272994c152");
        TAG = MRNInstancePool.class.getSimpleName();
    }

    private MRNInstancePool() {
    }

    /**
     * MRNInstancePool的单例
     */
    public static MRNInstancePool getPool() {
        // The first check skips locking once the pool exists. The second check stops two threads
        // that both saw null from each creating a pool.
        if (sInstance == null) {
            synchronized (MRNInstancePool.class) {
                if (sInstance == null) {
                    sInstance = new MRNInstancePool();
                }
            }
        }
        return sInstance;
    }

    public Queue<MRNInstance> getQueue() {
        synchronized (mInstancePool) {
            // Returns a copy taken under the lock. Callers can iterate or change it without
            // touching the live pool.
            return new PriorityQueue<>(mInstancePool);
        }
    }

    /**
     * 判断下当前bundle中是否有MRNInstance,有的话直接使用,没有的话返回null
     *
     * @param mrnBundleName
     */
    public MRNInstance getInstance(String mrnBundleName) {
        MRNLogan.logan(TAG, "getInstance:(name:" + mrnBundleName + ")");
        synchronized (mInstancePool) {
            for (MRNInstance instance : mInstancePool) {
                // Matches in two cases. The first is an instance bound to this bundle name that
                // has an engine and is not in ERROR. The second is any instance with no engine
                // yet, whatever its bundle.
                if ((instance != null && instance.currentBundleName != null
                        && TextUtils.equals(instance.currentBundleName, mrnBundleName)
                        && instance.getReactInstanceManager() != null
                        && instance.instanceState != MRNInstanceState.ERROR)
                        || instance.getReactInstanceManager() == null) {
                    MRNLogan.logan(TAG, "getInstance:(return " + instance + ")");
                    return instance;
                }
            }
        }
        return null;
    }

    /**
     * 获取空白的MRNInstance
     *
     * @return MRNInstance
     */
    MRNInstance getEmptyInstance() {
        MRNLogan.logan(TAG, "getEmptyInstance:");
        synchronized (mInstancePool) {
            for (MRNInstance instance : mInstancePool) {
                // An empty instance has an engine but no bundle bound to it yet.
                if ((instance != null && instance.currentBundleName == null
                        && instance.getReactInstanceManager() != null)) {
                    MRNLogan.logan(TAG, "getEmptyInstance:(return " + instance + ")");
                    return instance;
                }
            }
        }
        return null;
    }

    MRNInstance getReadyInstance(String bundleName) {
        // An empty or null name returns null before logging or locking.
        if (TextUtils.isEmpty(bundleName)) {
            return null;
        }
        MRNLogan.logan(TAG, "getReadyInstance " + bundleName);
        synchronized (mInstancePool) {
            for (MRNInstance instance : mInstancePool) {
                // Accepts only READY instances with an engine. The instance must either have no
                // bundle bound yet or already be bound to the requested bundle.
                if ((instance != null && instance.getReactInstanceManager() != null
                        && instance.instanceState == MRNInstanceState.READY
                        && (TextUtils.isEmpty(instance.currentBundleName)
                        || TextUtils.equals(bundleName, instance.currentBundleName)))) {
                    MRNLogan.logan(TAG, "getReadyInstance:(return " + instance + ")");
                    return instance;
                }
            }
        }
        return null;
    }

    /**
     * 获取指定bundle且状态为READY、DIRTY或USED的MRNInstance
     *
     * @param bundleName
     * @return
     */
    MRNInstance getDirtyInstance(String bundleName) {
        MRNLogan.logan(TAG, "getDirtyInstance:(name:" + bundleName + ")");
        synchronized (mInstancePool) {
            for (MRNInstance instance : mInstancePool) {
                // TextUtils.equals treats two nulls as equal, so a null bundleName matches
                // instances with no bundle bound.
                if ((instance != null
                        && TextUtils.equals(instance.currentBundleName, bundleName)
                        && instance.getReactInstanceManager() != null
                        && (instance.instanceState == MRNInstanceState.READY
                        || instance.instanceState == MRNInstanceState.DIRTY
                        || instance.instanceState == MRNInstanceState.USED))) {
                    MRNLogan.logan(TAG, "getDirtyInstance:(name:" + bundleName + "return " + instance + ")");
                    return instance;
                }
            }
        }
        return null;
    }

    /**
     * 创建一个MRNInstance,并加入到池子里
     */
    public MRNInstance createInstance() {
        MRNLogan.logan(TAG, "createInstance");
        synchronized (mInstancePool) {
            // The instance is created and added while the lock is held. A lookup running at the
            // same time either misses it or sees it fully added.
            MRNInstance instance = new MRNInstance();
            mInstancePool.add(instance);
            MRNLogan.logan(TAG, "createInstance:(return " + instance + ")");
            return instance;
        }
    }

    void removeInstance(MRNInstance instance) {
        if (instance == null) {
            return;
        }
        synchronized (mInstancePool) {
            Iterator<MRNInstance> iterator = mInstancePool.iterator();
            while (iterator.hasNext()) {
                // Compares by reference and stops after the first hit, so at most one entry is
                // removed.
                if (iterator.next() == instance) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    void removeInstance(MRNBundle bundle) {
        if (bundle == null) {
            return;
        }
        synchronized (mInstancePool) {
            Iterator<MRNInstance> iterator = mInstancePool.iterator();
            while (iterator.hasNext()) {
                MRNInstance instance = iterator.next();
                // Unlike the overload above, this one compares bundles with equals and removes
                // only the first instance holding an equal bundle.
                if (instance != null && instance.bundle != null && instance.bundle.equals(bundle)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    MRNInstance getInstanceByBundle(MRNBundle bundle) {
        // A bundle without both a name and a version can't be matched, so it returns null.
        if (bundle == null
                || TextUtils.isEmpty(bundle.name)
                || TextUtils.isEmpty(bundle.version)) {
            return null;

        }
        synchronized (mInstancePool) {
            for (MRNInstance instance : mInstancePool) {
                if (instance == null) {
                    continue;
                }
                MRNBundle bundle1 = instance.bundle;
                // Matches on name and version strings rather than MRNBundle.equals. A different
                // bundle object with the same name and version still matches.
                if (bundle1 != null
                        && TextUtils.equals(bundle.name, bundle1.name)
                        && TextUtils.equals(bundle.version, bundle1.version)) {
                    return instance;
                }
            }
        }
        return null;
    }

    MRNInstance getInstanceById(String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            return null;

        }
        synchronized (mInstancePool) {
            for (MRNInstance instance : mInstancePool) {
                if (instance == null) {
                    continue;
                }
                // Ids are compared as strings, and the first instance whose id is equal is
                // returned.
                if (TextUtils.equals(instance.getId(), instanceId)) {
                    return instance;
                }
            }
        }
        return null;
    }
}
