package com.meituan.epassport.network;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.internal.b;
import dagger.internal.c;

import javax.inject.Provider;

import retrofit2.l;

public final class RestfulApiModule_ProvideAccApiServiceFactory implements b<EPassportApi> {
  private final RestfulApiModule module;
  private final Provider<l> retrofitProvider;

  public RestfulApiModule_ProvideAccApiServiceFactory(RestfulApiModule module, Provider<l> retrofitProvider) {  
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public EPassportApi get() {  
    return c.a(module.provideAccApiService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b<EPassportApi> create(RestfulApiModule module, Provider<l> retrofitProvider) {
    return new RestfulApiModule_ProvideAccApiServiceFactory(module, retrofitProvider);
  }
}
