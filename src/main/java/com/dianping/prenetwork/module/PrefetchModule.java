/*
 * Exposes prefetching to React Native JavaScript as the native module named GCPNModule. Its one
 * bridge method, preRequest, passes a JSON string of parameters to PrefetchManager.prefetchUrl. It
 * also passes the current activity, which is null when no activity is in front.
 */
package com.dianping.prenetwork.module;

import com.dianping.prenetwork.PrefetchManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.paladin.PaladinResources;

@ReactModule(name = PrefetchModule.MODULE_NAME)
public class PrefetchModule extends ReactContextBaseJavaModule {

  static {
    PaladinResources.register("9bf9648623f3cd3d33dbafd2b1554995");
  }

  public static final String MODULE_NAME = "GCPNModule";

  public PrefetchModule(final ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @ReactMethod
  public void preRequest(String paramsJson) {
    PrefetchManager.prefetchUrl(getCurrentActivity(), paramsJson);
  }
}
