package com.dianping.dataservice.mapi;

import android.content.Context;

import com.dianping.dataservice.mapi.impl.DefaultMApiService;

/**
 * The mapi service an app's IMApiServiceFactory builds: DefaultMApiService, whose transferRequest
 * the factory overrides to rewrite hosts and add its headers.
 */
public class BaseDPMapiServiceWrapper extends DefaultMApiService {

    public BaseDPMapiServiceWrapper(Context context) {
        super(context);
    }
}
