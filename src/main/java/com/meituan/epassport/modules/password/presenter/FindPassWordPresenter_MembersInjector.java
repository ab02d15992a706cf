/*
 * Dagger members injector that sets the mEPassportApi field of a FindPassWordPresenter from a
 * Provider of EPassportApi. injectMembers and the static injectMEPassportApi both call the
 * provider at the moment of injection, so whether presenters share one instance depends on that
 * provider.
 */
package com.meituan.epassport.modules.password.presenter;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FindPassWordPresenter_MembersInjector implements MembersInjector<FindPassWordPresenter> {
  private final Provider<EPassportApi> mEPassportApiProvider;

  public FindPassWordPresenter_MembersInjector(Provider<EPassportApi> mEPassportApiProvider) {  
    assert mEPassportApiProvider != null;
    this.mEPassportApiProvider = mEPassportApiProvider;
  }

  public static MembersInjector<FindPassWordPresenter> create(Provider<EPassportApi> mEPassportApiProvider) {
      return new FindPassWordPresenter_MembersInjector(mEPassportApiProvider);
  }

  @Override
  public void injectMembers(FindPassWordPresenter instance) {
    // A null target fails fast with a NullPointerException, while the static helper below has no
    // such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
  
  public static void injectMEPassportApi(FindPassWordPresenter instance, Provider<EPassportApi> mEPassportApiProvider) {
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
}
