/*
 * Starts FMP tracking with an environment object whose callbacks supply the context, UUID, city
 * name, and a fixed app id and channel. In debuggable builds it first switches Horn into debug
 * mode.
 */
package com.dianping.init;

import android.app.Application;
import android.content.Context;

import com.dianping.app.DeviceInfo;
import com.dianping.base.app.MerApplication;
import com.dianping.init.base.BaseInit;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.fmp.FmpEnvironment;
import com.meituan.android.fmp.FmpManager;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.uuid.GetUUID;

/**
 * 功能描述: FMP初始化
 */

public class FmpInit extends BaseInit {

    static {
        PaladinResources.init("3243e520f119fcb8c90aba9b3f31c1eb");
    }

    @Override
    public void init(final Application app) {
        super.init(app);
        if (DeviceInfo.isDebuggable()) {
            Horn.debug(app, true);
        }
        FmpManager.startTracking(new FmpEnvironment() {
            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public String getUuid() {
                return GetUUID.getInstance().getUUID(app);
            }

            @Override
            public String getCityName() {
                // The city name is the Name field of the current location, or an empty string when
                // no location is known; the cast requires a MerApplication.
                MerApplication application = (MerApplication) app;
                if (application.locationService().location() != null) {
                    return application.locationService().location().getString("Name");
                }
                return "";
            }

            @Override
            public boolean isDebugMode() {
                // Debug mode is reported as false even in debuggable builds.
                return false;
            }

            @Override
            public int getAppId() {
                return 3;
            }

            @Override
            public String getChannel() {
                return "mta";
            }
        });
    }

    @Override
    public String tag() {
        return "FmpInit";
    }
}
