/*
 * Lazily created singleton network-service provider whose get ignores its context and always
 * returns null.
 */
package com.meituan.android.mrn.engine;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.mrn.network.IMApiServiceProvider;
import com.meituan.android.paladin.b;

public class MApiServiceProviderImpl implements IMApiServiceProvider {
    static {
        b.a("af01990ff4f153ac80945d251bdb28c7");
    }

    private static MApiServiceProviderImpl mApiServiceProvider;

    private MApiServiceProviderImpl() {}

    /**
     * Synchronized lazy creation; with the constructor private, this is the only way to obtain the
     * instance.
     */
    public static synchronized MApiServiceProviderImpl instance() {
        if (mApiServiceProvider == null) {
            mApiServiceProvider = new MApiServiceProviderImpl();
        }
        return mApiServiceProvider;
    }

    /**
     * Returns null for every context, so callers receive no MApiService from this provider.
     */
    @Override
    public MApiService get(Context context) { return null;
    }
}
