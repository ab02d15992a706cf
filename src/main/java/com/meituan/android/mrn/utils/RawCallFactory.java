/*
 * Lazily creates one process-wide RawCall.Factory backed by a new OkHttpClient and hands the same
 * instance to every caller.
 */
package com.meituan.android.mrn.utils;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.squareup.okhttp.OkHttpClient;

public class RawCallFactory {
  /**
   * Volatile so the double-checked lock in getInstance publishes a fully built factory.
   */
  private static volatile RawCall.Factory sCallFactory;

  static {
    b.a("6437bcec2116658aa995ffccf656a5b4");
  }

  public static RawCall.Factory getInstance() {
    if (sCallFactory == null) {
      synchronized (RawCallFactory.class) {
        if (sCallFactory == null) {
          sCallFactory = OkHttpCallFactory.create(new OkHttpClient());
        }
      }
    }
    return sCallFactory;
  }
}
