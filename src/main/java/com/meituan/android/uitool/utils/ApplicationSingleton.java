/*
 * Keeps one process-wide Application, which other utilities read to reach the application Context
 * and its resources. bindInstance must run before any getApplicationContext call.
 */
package com.meituan.android.uitool.utils;

import android.app.Application;
import android.content.Context;

public class ApplicationSingleton {

  static {
    com.meituan.android.paladin.b.a("2249f9d55e73bc79a6c0b1703457e428");
  }

  /**
   * Volatile so that a value bound on one thread is seen by readers on other threads.
   */
  private static volatile Application instance;

  public static void bindInstance(Application application) {
    instance = application;
  }

  public static Context getApplicationContext() {
    if (instance == null) {
      // Reached when bindInstance has not been called yet, or was called with null.
      throw new IllegalStateException("没有初始化");
    }
    return instance.getApplicationContext();
  }

  /**
   * Unlike getApplicationContext, this returns null instead of throwing when nothing is bound.
   */
  public static Application getInstance() {
    return instance;
  }
}
