/*
 * Supplies RxJava schedulers through one shared instance: IO work runs on the IO pool, and results
 * are delivered on the Android main thread.
 */
package com.meituan.epassport.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.paladin.PaladinResources;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 调度器提供者
 */
public class DefaultSchedulerProvider implements SchedulerProvider {

  static {
    PaladinResources.record("a7445b0e87668dd43b9b71e38eee7ce1");
  }
  @Nullable private static DefaultSchedulerProvider instance;

  private DefaultSchedulerProvider() {
    // No instance.
  }

  /**
   * Creates the instance on the first call and returns that same instance on later calls.
   */
  public static DefaultSchedulerProvider getInstance() {
    // 单例模式
    if (instance == null) {
      instance = new DefaultSchedulerProvider();
    }
    return instance;
  }

  /**
   * IO 调度器
   *
   * @return IO 调度器
   */
  @NonNull
  @Override
  public Scheduler ioScheduler() {
    // Backed by RxJava's cached IO thread pool.
    return Schedulers.io();
  }

  /**
   * 主线程调度器
   *
   * @return 主线程调度器
   */
  @NonNull
  @Override
  public Scheduler mainScheduler() {
    return AndroidSchedulers.mainThread();
  }
}
