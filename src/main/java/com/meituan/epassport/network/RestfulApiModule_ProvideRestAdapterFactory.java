/*
 * Dagger factory that builds a Retrofit by passing an OkHttpClient from its provider to
 * RestfulApiModule.provideRestAdapter. Every get() calls the provider and the module again, and
 * this class caches nothing.
 */
package com.meituan.epassport.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RestfulApiModule_ProvideRestAdapterFactory implements Factory<Retrofit> {
  private final RestfulApiModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;

  public RestfulApiModule_ProvideRestAdapterFactory(RestfulApiModule module, Provider<OkHttpClient> okHttpClientProvider) {  
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {  
    // A null Retrofit from the module is turned into a NullPointerException carrying this message,
    // because the binding is not nullable.
    return Preconditions.checkNotNull(module.provideRestAdapter(okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(RestfulApiModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new RestfulApiModule_ProvideRestAdapterFactory(module, okHttpClientProvider);
  }
}
