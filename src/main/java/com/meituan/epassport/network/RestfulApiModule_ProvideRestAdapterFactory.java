package com.meituan.epassport.network;

import dagger.internal.b;
import dagger.internal.c;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.l;

public final class RestfulApiModule_ProvideRestAdapterFactory implements b<l> {
  private final RestfulApiModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;

  public RestfulApiModule_ProvideRestAdapterFactory(RestfulApiModule module, Provider<OkHttpClient> okHttpClientProvider) {  
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public l get() {  
    return c.a(module.provideRestAdapter(okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b<l> create(RestfulApiModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new RestfulApiModule_ProvideRestAdapterFactory(module, okHttpClientProvider);
  }
}
