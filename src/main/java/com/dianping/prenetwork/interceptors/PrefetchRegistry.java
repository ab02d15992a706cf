/*
 * Collects JSON interceptors in a process-wide singleton, either per component name or for all
 * components, and hands out the per-component ones. Interceptors come from direct add calls and
 * from InterceptorProvider services found through ServiceLoader. These services are loaded lazily
 * on the first getInterceptors call made after ServiceLoader is initialized. Concurrent
 * collections let additions and lookups run from different threads.
 */
package com.dianping.prenetwork.interceptors;

import android.text.TextUtils;

import com.meituan.doraemon.api.basic.MultiValueMap;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrefetchRegistry {

  static {
    com.meituan.android.paladin.PaladinResources.register(
        "a60830928b06840bc479ffa6127bde72");
  }

  public static PrefetchRegistry instance = new PrefetchRegistry();
  private boolean initialized = false;
  /**
   * Each component name maps to a copy-on-write list. Duplicates are allowed, so adding the same
   * interceptor twice for one name makes it appear twice.
   */
  protected MultiValueMap<String, JsonInterceptor>
      keyedInterceptors =
      new MultiValueMap<>(new MultiValueMap.Config<String, JsonInterceptor>() {
        @Override
        public Collection<JsonInterceptor> newCollection() {
          return new CopyOnWriteArrayList<>();
        }

        @Override
        public Map<String, Collection<JsonInterceptor>> newMap() {
          return new ConcurrentHashMap<>();
        }

        @Override
        public boolean allowDuplicateValues() {
          return true;
        }
      });
  // 针对所有组件的拦截器
  protected CopyOnWriteArrayList<JsonInterceptor> interceptors = new CopyOnWriteArrayList<>();

  private PrefetchRegistry() {
  }

  public void addInterceptor(JsonInterceptor interceptor) {
    if (interceptor == null) {
      return;
    }

    interceptors.add(interceptor);
  }

  /**
   * Null interceptors and null or empty names are ignored.
   */
  public void addKeyedInterceptor(String componentName, JsonInterceptor interceptor) {
    if (interceptor == null || TextUtils.isEmpty(componentName)) {
      return;
    }

    keyedInterceptors.put(componentName, interceptor);
  }

  /**
   * Global interceptors are added before keyed ones; a null collection or map from the provider is
   * skipped.
   */
  public void addProvider(InterceptorProvider provider) {
    if (provider == null) {
      return;
    }

    Collection<JsonInterceptor> globalInterceptors = provider.getInterceptors();
    if (globalInterceptors != null) {
      for (JsonInterceptor interceptor : globalInterceptors) {
        addInterceptor(interceptor);
      }
    }

    Map<String, JsonInterceptor> keyedInterceptors = provider.getInterceptorMap();
    if (keyedInterceptors != null) {
      for (Map.Entry<String, JsonInterceptor> entry : keyedInterceptors.entrySet()) {
        addKeyedInterceptor(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * The unsynchronized check skips the lock once loading is done, and the check inside the lock
   * stops two threads from both loading providers. A call made before ServiceLoader is initialized
   * returns without setting initialized, so a later call tries again.
   */
  private void loadProviders() {
    if (initialized || !ServiceLoader.isInitialized()) {
      return;
    }

    synchronized (this) {
      if (!initialized) {
        List<InterceptorProvider> interceptorProviders = ServiceLoader
            .loadServices(InterceptorProvider.class, null);
        if (interceptorProviders != null && !interceptorProviders.isEmpty()) {
          for (InterceptorProvider interceptorProvider : interceptorProviders) {
            addProvider(interceptorProvider);
          }
        }
        initialized = true;
      }
    }
  }

  /**
   * Returns a new list copied from the entries for the name, so callers can change it without
   * touching the registry. A name with no entries yields an empty list.
   */
  public List<JsonInterceptor> getInterceptors(String componentName) {
    loadProviders();
    List<JsonInterceptor> interceptorList = new CopyOnWriteArrayList<>();
    Collection<JsonInterceptor> interceptors1 = keyedInterceptors.get(componentName);
    if (interceptors1 != null) {
      interceptorList.addAll(interceptors1);
    }
    return interceptorList;
  }
}
