/*
 * Dagger members injector that fills the mEPassportApi field of a ChangeAccountPresenter from a
 * Provider of EPassportApi. Both injectMembers and the static injectMEPassportApi fetch from the
 * provider on each call, so whether presenters share one API object is decided by that provider.
 */
package com.meituan.epassport.modules.reset.account;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangeAccountPresenter_MembersInjector implements MembersInjector<ChangeAccountPresenter> {
  private final Provider<EPassportApi> mEPassportApiProvider;

  public ChangeAccountPresenter_MembersInjector(Provider<EPassportApi> mEPassportApiProvider) {  
    assert mEPassportApiProvider != null;
    this.mEPassportApiProvider = mEPassportApiProvider;
  }

  public static MembersInjector<ChangeAccountPresenter> create(Provider<EPassportApi> mEPassportApiProvider) {
      return new ChangeAccountPresenter_MembersInjector(mEPassportApiProvider);
  }

  @Override
  public void injectMembers(ChangeAccountPresenter instance) {
    // A null presenter raises a NullPointerException here, while the static helper below skips
    // this check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
  
  public static void injectMEPassportApi(ChangeAccountPresenter instance, Provider<EPassportApi> mEPassportApiProvider) {
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
}
