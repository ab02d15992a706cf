/*
 * Configures the location library on the background init path. The channel and uuid go into
 * LocationUtils, and then GeoKey receives the location key and app id, all read from
 * MerApplication and DeviceInfo.
 */
package com.dianping.init;

import android.app.Application;

import com.dianping.base.app.MerApplication;
import com.dianping.init.base.BaseInit;
import com.meituan.android.common.locate.util.LocationUtils;

public class MtLocationInit extends BaseInit {

    static {
        com.meituan.android.paladin.b.a("85e774bda62de55ded64b073a2947041");
    }

    @Override
    public void asyncInit(Application app) {
        super.asyncInit(app);
        MerApplication merApplication = (MerApplication) app;
        LocationUtils.setChannel(merApplication.getMeituanLocationChannel());
        LocationUtils.setUuid(com.dianping.app.DeviceInfo.getUuid());
        com.dianping.locationservice.impl286.constants.GeoKey.init(merApplication.getMeituanLocationKey(), merApplication.getAppId());
    }

    @Override
    public String tag() {
        return "MtLocationInit";
    }
}
