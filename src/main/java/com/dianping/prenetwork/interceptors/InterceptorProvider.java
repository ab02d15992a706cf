/*
 * Supplies JSON interceptors to PrefetchRegistry, both keyed by component name and for all
 * components.
 */
package com.dianping.prenetwork.interceptors;

import java.util.Collection;
import java.util.Map;

public interface InterceptorProvider {

  Map<String, JsonInterceptor> getInterceptorMap();

  Collection<JsonInterceptor> getInterceptors();
}
