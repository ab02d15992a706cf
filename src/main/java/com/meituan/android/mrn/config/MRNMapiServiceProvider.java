/*
 * Returns the MApiService to use: the one set on MRNStrategyManager's shared instance when
 * present, otherwise the default provider's service for the context; the class has no instances.
 */
package com.meituan.android.mrn.config;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.mrn.engine.MApiServiceProviderImpl;

public class MRNMapiServiceProvider {

    private MRNMapiServiceProvider() {
    }

    public static MApiService instance(Context context) {
        MApiService service = null;
        if (MRNStrategyManager.sharedInstance().getMApiService() != null) {
            service = MRNStrategyManager.sharedInstance().getMApiService();
        } else {
            service = MApiServiceProviderImpl.instance().get(context);
        }

        return service;
    }

}
