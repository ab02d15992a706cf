/*
 * Dagger factory that builds an EPassportApi by passing a Retrofit from its provider to
 * RestfulApiModule.provideAccApiService. Each get() asks the provider and the module again, and
 * this class keeps no result of its own.
 */
package com.meituan.epassport.network;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RestfulApiModule_ProvideAccApiServiceFactory implements Factory<EPassportApi> {
  private final RestfulApiModule module;
  private final Provider<Retrofit> retrofitProvider;

  public RestfulApiModule_ProvideAccApiServiceFactory(RestfulApiModule module, Provider<Retrofit> retrofitProvider) {  
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public EPassportApi get() {  
    // If the module returns null, checkNotNull throws a NullPointerException with this message,
    // because the binding is not marked nullable.
    return Preconditions.checkNotNull(module.provideAccApiService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EPassportApi> create(RestfulApiModule module, Provider<Retrofit> retrofitProvider) {
    return new RestfulApiModule_ProvideAccApiServiceFactory(module, retrofitProvider);
  }
}
