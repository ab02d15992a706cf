/*
 * Fills the ePassportApi field of a CaptchaDialogFragment from a provider captured at
 * construction; each injection calls that provider's get() once, so whether fragments share one
 * API object depends only on the provider passed in.
 */
package com.meituan.epassport.dialog;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CaptchaDialogFragment_MembersInjector
        implements MembersInjector<CaptchaDialogFragment> {
  private final Provider<EPassportApi> ePassportApiProvider;

  public CaptchaDialogFragment_MembersInjector(Provider<EPassportApi> ePassportApiProvider) {
    assert ePassportApiProvider != null;
    this.ePassportApiProvider = ePassportApiProvider;
  }

  public static MembersInjector<CaptchaDialogFragment> create(
      Provider<EPassportApi> ePassportApiProvider) {
    return new CaptchaDialogFragment_MembersInjector(ePassportApiProvider);
  }

  /**
   * Rejects a null target with an explicit message; the static injectEPassportApi below does the
   * same assignment without that check.
   */
  @Override
  public void injectMembers(CaptchaDialogFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.ePassportApi = ePassportApiProvider.get();
  }

  public static void injectEPassportApi(
      CaptchaDialogFragment instance, Provider<EPassportApi> ePassportApiProvider) {
    instance.ePassportApi = ePassportApiProvider.get();
  }
}
