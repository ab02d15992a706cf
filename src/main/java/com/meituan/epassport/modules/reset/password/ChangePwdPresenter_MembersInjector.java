/*
 * Dagger members injector that sets the mEPassportApi field of a ChangePwdPresenter from a
 * Provider of EPassportApi. injectMembers and the static injectMEPassportApi each call the
 * provider when they run, so sharing of the API object is up to that provider.
 */
package com.meituan.epassport.modules.reset.password;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChangePwdPresenter_MembersInjector implements MembersInjector<ChangePwdPresenter> {
  private final Provider<EPassportApi> mEPassportApiProvider;

  public ChangePwdPresenter_MembersInjector(Provider<EPassportApi> mEPassportApiProvider) {  
    assert mEPassportApiProvider != null;
    this.mEPassportApiProvider = mEPassportApiProvider;
  }

  public static MembersInjector<ChangePwdPresenter> create(Provider<EPassportApi> mEPassportApiProvider) {
      return new ChangePwdPresenter_MembersInjector(mEPassportApiProvider);
  }

  @Override
  public void injectMembers(ChangePwdPresenter instance) {
    // A null target is rejected with a NullPointerException, while the static helper below does
    // not check for null.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
  
  public static void injectMEPassportApi(ChangePwdPresenter instance, Provider<EPassportApi> mEPassportApiProvider) {
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
}
