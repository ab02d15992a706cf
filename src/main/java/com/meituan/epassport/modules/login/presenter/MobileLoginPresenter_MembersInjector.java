/*
 * Sets a MobileLoginPresenter's mEPassportApi from a Provider<EPassportApi>. A caller either
 * builds an injector with create and calls injectMembers for each presenter, or passes the
 * presenter and provider to the static injectMEPassportApi.
 */
package com.meituan.epassport.modules.login.presenter;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class MobileLoginPresenter_MembersInjector implements MembersInjector<MobileLoginPresenter> {
    public static MembersInjector<MobileLoginPresenter> create(
            Provider<EPassportApi> mEPassportApiProvider) {
        return new MobileLoginPresenter_MembersInjector(mEPassportApiProvider);
    }

    @Override
    public void injectMembers(MobileLoginPresenter instance) {
        // Fails fast with an explicit message rather than on the field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mEPassportApi = mEPassportApiProvider.get();
    }

    private final Provider<EPassportApi> mEPassportApiProvider;

    public MobileLoginPresenter_MembersInjector(Provider<EPassportApi> mEPassportApiProvider) {
        assert mEPassportApiProvider != null;
        this.mEPassportApiProvider = mEPassportApiProvider;
    }

    /**
     * Static form needing no injector; without a null check, a null instance fails on the
     * assignment.
     */
    public static void injectMEPassportApi(
            MobileLoginPresenter instance, Provider<EPassportApi> mEPassportApiProvider) {
        instance.mEPassportApi = mEPassportApiProvider.get();
    }
}
