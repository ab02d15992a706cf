package com.meituan.epassport.base;

import android.support.annotation.NonNull;

import rx.Scheduler;

/**
 * 调度器提供类
 */
public interface SchedulerProvider {

  /**
   * IO 调度器
   *
   * @return IO 调度器
   */
  @NonNull Scheduler ioScheduler();

  /**
   * 主线程调度器
   *
   * @return 主线程调度器
   */
  @NonNull Scheduler mainScheduler();
}
