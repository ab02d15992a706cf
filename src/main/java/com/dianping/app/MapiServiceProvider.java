/*
 * Declares the hooks through which the app gets its mapi dispatcher, request service provider and
 * user session.
 */
package com.dianping.app;

import android.content.Context;

import com.dianping.configservice.ConfigService;
import com.dianping.dataservice.mapi.MApiDispatcher;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.UserSession;

public interface MapiServiceProvider {

    MApiDispatcher getMapiPolicy(Context context);
    MApiServiceProvider createMapiRequest(Context context, ConfigService configService);
    UserSession getMapiSettings();

}
