/*
 * Holds at most one value, which producers overwrite and consumers remove. All writes and takes go
 * through one lock, and a condition wakes a waiting taker when a non-null value is put.
 */
package com.dianping.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 可重用的阻塞 Item （取操作阻塞）
 */
public class BlockingItem<T> {

  private volatile T item;

  final Lock lock;
  final Condition notEmpty;

  public BlockingItem() {
    lock = new ReentrantLock();
    notEmpty = lock.newCondition();
  }

  /**
   * 非阻塞 put
   */
  public void put(T x) {
    lock.lock();
    try {
      item = x;
      // Putting null clears the slot without waking anyone.
      if (x != null) {
        notEmpty.signal();
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * 任意一个线程阻塞获取
   */
  public T take() throws InterruptedException {
    lock.lock();
    try {
      while (item == null) {
        notEmpty.await();
      }
      T returnV = item;
      // Taking empties the slot, so each value reaches at most one taker, and a newer put before
      // any take replaces the older value.
      item = null;
      return returnV;
    } finally {
      lock.unlock();
    }
  }

  /**
   * 多个线程可随机获取
   * 
   * @param waitMs
   *          等待时间
   * @return 成功则返回非空 , 失败且超时则返回null
   */
  public T tryTake(long waitMs) throws InterruptedException {
    T returnV = null;
    lock.lock();
    try {

      while (true) {
        if (item != null) {
          returnV = item;
          item = null;
          break;
        }
        // Each pass waits the full waitMs again after a wakeup that finds the slot empty, so the
        // total wait can exceed waitMs.
        boolean isNotTimeOut = notEmpty.await(waitMs, TimeUnit.MILLISECONDS);
        if (!isNotTimeOut) {
          break;
        }
      }

      return returnV;
    } finally {
      lock.unlock();
    }
  }

  public T peek() {
    // Reads the volatile field without the lock and leaves the value in place.
    return item;
  }
}
