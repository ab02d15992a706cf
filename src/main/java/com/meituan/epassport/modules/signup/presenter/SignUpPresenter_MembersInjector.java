/*
 * Dagger members injector that assigns a SignUpPresenter's mEPassportApi from a Provider of
 * EPassportApi. Both injection paths call the provider at the moment they run, so reuse of the API
 * object is decided by the provider.
 */
package com.meituan.epassport.modules.signup.presenter;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpPresenter_MembersInjector implements MembersInjector<SignUpPresenter> {
  private final Provider<EPassportApi> mEPassportApiProvider;

  public SignUpPresenter_MembersInjector(Provider<EPassportApi> mEPassportApiProvider) {  
    assert mEPassportApiProvider != null;
    this.mEPassportApiProvider = mEPassportApiProvider;
  }

  public static MembersInjector<SignUpPresenter> create(Provider<EPassportApi> mEPassportApiProvider) {
      return new SignUpPresenter_MembersInjector(mEPassportApiProvider);
  }

  @Override
  public void injectMembers(SignUpPresenter instance) {
    // A null presenter fails here with a NullPointerException, while the static helper below has
    // no such guard.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
  
  public static void injectMEPassportApi(SignUpPresenter instance, Provider<EPassportApi> mEPassportApiProvider) {
    instance.mEPassportApi = mEPassportApiProvider.get();
  }
}
