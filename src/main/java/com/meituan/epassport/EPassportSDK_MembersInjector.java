/*
 * Dagger members injector for EPassportSDK that sets its mEPassportApi field from a provider of
 * EPassportApi.
 */
package com.meituan.epassport;

import com.meituan.epassport.network.restfulapi.EPassportApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EPassportSDK_MembersInjector implements MembersInjector<EPassportSDK> {

    private final Provider<EPassportApi> mEPassportApiProvider;

    public EPassportSDK_MembersInjector(Provider<EPassportApi> mEPassportApiProvider) {
        // This null check runs only when Java assertions are enabled, so a null provider can get
        // through and fail later at get().
        assert mEPassportApiProvider != null;
        this.mEPassportApiProvider = mEPassportApiProvider;
    }

    public static MembersInjector<EPassportSDK> create(Provider<EPassportApi> mEPassportApiProvider) {
        return new EPassportSDK_MembersInjector(mEPassportApiProvider);
    }

    @Override
    public void injectMembers(EPassportSDK instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Calls get() on each injection, so the provider's scope decides whether instances share
        // one API object.
        instance.mEPassportApi = mEPassportApiProvider.get();
    }

    /**
     * Unlike injectMembers, this does not check for a null instance.
     */
    public static void injectMEPassportApi(EPassportSDK instance, Provider<EPassportApi> mEPassportApiProvider) {
        instance.mEPassportApi = mEPassportApiProvider.get();
    }
}
