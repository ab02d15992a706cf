/*
 * Hands out one ReentrantLock per key, so threads can lock on logical keys instead of shared
 * objects. Each key maps to a reference-counted Ref: retainLock finds or creates the entry and
 * raises its count before the caller blocks, and releaseLock lowers it, removing the entry at
 * zero. Map and count changes happen under synchronized(map), while waiting happens on the
 * ReentrantLock outside that monitor, so a thread blocked on one key does not hold up other keys.
 * Each successful lock or tryLock must be paired with one unlock for the same key.
 */
package com.dianping.util;

import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Demo:
 * LockManager<String> mLockManager;
 * public void init() {
 * mLockManager = new DefaultLockManager<String>();
 * }
 * <p>
 * ...
 * <p>
 * public void doAction(String name) {
 * try {
 * mLockManager.lock(name);
 * <p>
 * //do...
 * <p>
 * } catch (Exception e) {
 * e.printStackTrace();
 * } finally {
 * mLockManager.unlock(name);
 * }
 * }
 */
public class DefaultLockManager<K> implements LockManager<K> {
  private HashMap<K, Ref> map;
  private LinkedList<Ref> reuseList = new LinkedList<Ref>();

  static {
    b.a("43a0d7570ffe6f70f9a3b05c216331fa");
  }

  public DefaultLockManager(int capacity) {
    map = new HashMap<K, Ref>(capacity);
  }

  public DefaultLockManager() {
    this(16);
  }

  /**
   * The count rises before the caller owns the lock, so a waiting thread keeps the entry alive and
   * a concurrent unlock cannot remove it and hand a different lock to the same key.
   */
  private ReentrantLock retainLock(K key) {
    synchronized (map) {
      Ref ref = map.get(key);
      if (ref == null) {
        ref = reuseList.poll();
        if (ref == null) {
          ref = new Ref();
        }
        map.put(key, ref);
      }
      ref.refCount++;
      return ref.lock;
    }
  }

  private ReentrantLock releaseLock(K key) {
    synchronized (map) {
      Ref ref = map.get(key);
      if (ref == null) {
        return null;
      } else {
        // At zero the entry leaves the map, so the next retainLock for the key gets a new Ref; the
        // returned lock is still the one this caller holds, so it can be unlocked.
        if (--ref.refCount == 0) {
          map.remove(key);
        }

        return ref.lock;
      }
    }
  }

  @Override
  public void lock(K key) {
    ReentrantLock lock = retainLock(key);

    lock.lock();
  }

  @Override
  public void lockInterruptibly(K key) throws InterruptedException {
    ReentrantLock lock = retainLock(key);

    try {
      lock.lockInterruptibly();
    } catch (InterruptedException e) {
      // Gives back the count taken by retainLock when acquisition fails; otherwise the entry would
      // stay in the map.
      releaseLock(key);
      throw e;
    }

  }

  @Override
  public boolean tryLock(K key, long time, TimeUnit unit) throws InterruptedException {
    ReentrantLock lock = retainLock(key);

    boolean locked = false;
    try {
      locked = lock.tryLock(time, unit);
    } finally {
      // A timeout or an interrupt both leave locked false, so the finally block returns the count
      // on either path.
      if (!locked) {
        releaseLock(key);
      }
    }
    return locked;
  }

  @Override
  public boolean tryLock(K key) {
    ReentrantLock lock = retainLock(key);

    boolean locked = lock.tryLock();
    if (!locked) {
      releaseLock(key);
    }
    return locked;
  }

  @Override
  public void unlock(K key) {
    // The count is released before unlocking; a key with no entry throws
    // IllegalMonitorStateException.
    ReentrantLock lock = releaseLock(key);

    if (lock == null) {
      throw new IllegalMonitorStateException();
    } else {
      lock.unlock();
    }
  }

  /**
   * Number of keys whose locks are currently held or waited on.
   */
  public int holding() {
    synchronized (map) {
      return map.size();
    }
  }

  /**
   * for debug
   */
  public int reuses() {
    return reuseList.size();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("DefaultLockManager, ");
    sb.append("holding=").append(holding());
    sb.append(", reuses=").append(reuses());

    return sb.toString();
  }

  private static class Ref {
    ReentrantLock lock = new ReentrantLock();
    int refCount = 0;
  }

}
