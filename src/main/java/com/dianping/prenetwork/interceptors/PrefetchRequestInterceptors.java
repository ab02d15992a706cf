/*
 * Tells MRN which request channels the prefetch layer intercepts. Each component name
 * PrefetchManager knows at call time is mapped to its own new RequestModuleInterceptor. No
 * component names gives an empty map, and the unkeyed interceptor collection is returned as null.
 */
package com.dianping.prenetwork.interceptors;

import android.support.annotation.Keep;

import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.mrn.network.IMRNRequestModuleInterceptors;
import com.meituan.android.mrn.network.MRNRequestModuleInterceptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class PrefetchRequestInterceptors implements IMRNRequestModuleInterceptors {

  static {
    com.meituan.android.paladin.PaladinResources.register(
        "0c511172322739d3a1c5525210ab0efa");
  }

  @Override
  public Map<String, MRNRequestModuleInterceptor> getRequestModuleInterceptorsByChannel() {
    Map<String, MRNRequestModuleInterceptor> interceptors = new HashMap<>();
    List<String> componentNames = PrefetchManager.getInstance().getComponentNames();
    if (componentNames == null || componentNames.size() == 0) {
      return interceptors;
    }

    for (String componentName : componentNames) {
      interceptors.put(componentName, new RequestModuleInterceptor());
    }
    return interceptors;
  }

  @Override
  public Collection<MRNRequestModuleInterceptor> getRequestModuleInterceptors() {
    return null;
  }
}
