/*
 * Supplies the mapi networking pieces: a service provider built from a Context and ConfigService,
 * a wrapped mapi service per Context, and a debug agent.
 */
package com.dianping.app;

import android.content.Context;

import com.dianping.configservice.ConfigService;
import com.dianping.dataservice.mapi.BaseDPMapiServiceWrapper;
import com.dianping.dataservice.mapi.MApiDebugAgent;
import com.dianping.dataservice.mapi.MApiServiceProvider;

public interface IMApiServiceFactory {
    MApiServiceProvider getMApiServiceProvider(Context context, ConfigService configService);
    BaseDPMapiServiceWrapper getMApiService(Context context);
    MApiDebugAgent getMApiDebugAgent();
}
