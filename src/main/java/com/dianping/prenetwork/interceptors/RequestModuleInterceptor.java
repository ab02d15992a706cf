/*
 * Answers an MRN network request from prefetched data when possible and otherwise lets the request
 * go on down the chain. When PrefetchManager is enabled, the method and request body are offered
 * to fetchWithCallback. On a hit, the prefetch callback delivers the result and turns an error
 * code and message into a failure carrying a Throwable. A miss, or prefetching being disabled,
 * forwards the original request through proceed2.
 */
package com.dianping.prenetwork.interceptors;

import android.support.annotation.Nullable;

import com.dianping.prenetwork.PrefetchCallback;
import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.mrn.module.utils.MRNModuleCallback;
import com.meituan.android.mrn.network.MRNRequestModuleInterceptor;

import org.json.JSONObject;

public class RequestModuleInterceptor implements MRNRequestModuleInterceptor {

  static {
    com.meituan.android.paladin.PaladinResources.register(
        "9b2fad9c82c115930f7ca9a2064932fd");
  }

  @Override
  public void intercept(final Chain chain, final MRNModuleCallback callback) {
    JSONObject request = chain.getRequest();
    String url = chain.getMethod();

    if (PrefetchManager.getInstance().isEnabled()) {
      boolean hit = PrefetchManager.getInstance().fetchWithCallback(url, request, new PrefetchCallback() {
        @Override
        public void onSuccess(@Nullable final JSONObject response) {
          callback.onSuccessResult(response);
        }

        @Override
        public void onError(String code, String msg) {
          callback.onFailResult(code, new Throwable(msg), null);
        }

      });
      // A hit leaves the answer to the prefetch callback; only a miss sends the request on through
      // the chain.
      if (!hit) {
        proceed2(chain, callback);
      }
    } else {
      proceed2(chain, callback);
    }
  }

  /**
   * Wraps the caller's callback and passes success and failure straight through, including the
   * result object on failure.
   */
  private void proceed2(final Chain chain, final MRNModuleCallback callback) {
    chain.proceed(chain.getRequest(), new MRNModuleCallback() {
      @Override
      public void onSuccessResult(final JSONObject result) {
        callback.onSuccessResult(result);
      }

      @Override
      public void onFailResult(final String errorCode, final Throwable throwable, JSONObject result) {
        callback.onFailResult(errorCode, throwable, result);
      }
    });
  }

}
