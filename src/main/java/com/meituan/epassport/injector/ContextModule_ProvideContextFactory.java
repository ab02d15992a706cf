/*
 * Dagger factory that asks ContextModule for the context on each get and refuses null.
 */
package com.meituan.epassport.injector;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextModule_ProvideContextFactory implements Factory<Context> {
  private final ContextModule module;

  public ContextModule_ProvideContextFactory(ContextModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // A null context fails here with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(ContextModule module) {
    return new ContextModule_ProvideContextFactory(module);
  }
}
