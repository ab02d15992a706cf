package com.dianping.util;

import java.util.concurrent.TimeUnit;

/**
 * Locks taken per key: threads locking the same key wait for each other, other keys do not.
 */
public interface LockManager<K> {
    void lock(K key);

    void lockInterruptibly(K key) throws InterruptedException;

    boolean tryLock(K key, long time, TimeUnit unit) throws InterruptedException;

    boolean tryLock(K key);

    void unlock(K key);
}
