/*
 * Dagger factory that builds an OkHttpClient by calling the module's provideOkHttpClient with the
 * Context its provider yields, on each get call; it keeps no client of its own.
 */
package com.meituan.epassport.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class RestfulApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final RestfulApiModule module;
  private final Provider<Context> contextProvider;

  public RestfulApiModule_ProvideOkHttpClientFactory(RestfulApiModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    // If the module returns null, checkNotNull throws with this message, because the provides
    // method is not marked @Nullable.
    return Preconditions.checkNotNull(module.provideOkHttpClient(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Gives the same object as the constructor, typed as a Factory.
   */
  public static Factory<OkHttpClient> create(RestfulApiModule module, Provider<Context> contextProvider) {
    return new RestfulApiModule_ProvideOkHttpClientFactory(module, contextProvider);
  }
}
